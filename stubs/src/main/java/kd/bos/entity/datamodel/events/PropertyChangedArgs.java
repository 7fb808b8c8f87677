// Stand-in for the platform's property changed event arguments.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropertyChangedArgs {
    private final String name;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(String name, ChangeData... changeSet) {
        this.name = name;
        this.changeSet = changeSet;
    }

    /**
     * This property has only a name, unlike the platform's.
     */
    public IDataEntityProperty getProperty() {
        return () -> name;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
