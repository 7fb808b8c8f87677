// Stand-in for the platform's form data model: header fields and entry rows of one form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    int getEntryCurrentRowIndex(String entry);

    void setEntryCurrentRowIndex(String entry, int row);

    int getEntryRowCount(String entry);

    DynamicObjectCollection getEntryEntity(String entry);

    void updateEntryCache(DynamicObjectCollection rows);

    int createNewEntryRow(String entry);

    void deleteEntryRow(String entry, int row);

    void setDataChanged(boolean changed);

    void beginInit();

    void endInit();
}
