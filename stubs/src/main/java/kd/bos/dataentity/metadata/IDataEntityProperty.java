// Stand-in for the platform's entity property: only its name is used.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
