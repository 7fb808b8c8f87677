// Stand-in for the platform's form plug-in: the events the host fires on it.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;

/**
 * Declares only the events this host fires; the platform's plug-in interface has more, such as
 * beforeBindData.
 */
public interface IFormPlugin {
    void setView(IFormView view);

    void initialize();

    void registerListener(EventObject e);

    void afterCreateNewData(EventObject e);

    void afterBindData(EventObject e);

    void click(EventObject evt);

    void beforeDoOperation(BeforeDoOperationEventArgs args);

    void afterDoOperation(AfterDoOperationEventArgs args);

    void beforeFieldPostBack(BeforeFieldPostBackEvent e);

    void beforePropertyChanged(PropertyChangedArgs e);

    void propertyChanged(PropertyChangedArgs e);

    void afterAddRow(AfterAddRowEventArgs e);

    void afterDeleteRow(AfterDeleteRowEventArgs e);

    void closedCallBack(ClosedCallBackEvent e);

    void confirmCallBack(MessageBoxClosedEvent e);

    void customEvent(CustomEventArgs e);

    void pullRefresh(EventObject e);

    void beforeClosed(BeforeClosedEvent e);

    void destory();
}
