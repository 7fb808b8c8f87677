/*
 * Reads and writes one user's inspection input type, kept in a mobqc_inspectconfig record that is
 * found by its userid field. Both the getter and the saver go through loadConfig. The saver
 * creates the record when none exists, and the getter falls back to "1" when the record or its
 * value is missing.
 */
package kd.qmc.mobqc.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 检验设置工具：每个用户的检验录入方式（1 按检验项目，2 按样本）保存在检验设置中
 */
public class InspectConfigUtils {

    private static final String ENTITY = "mobqc_inspectconfig";

    /** 默认录入方式：按检验项目 */
    private static final String DEFAULT_INPUT_TYPE = "1";

    /**
     * 取用户的录入方式，未设置或为空时为按检验项目
     */
    public static String getInputType(long userId) {
        DynamicObject config = loadConfig(userId);
        // A record whose inputtype is blank, such as whitespace only, also gives "1".
        return config == null || StringUtils.isBlank(config.getString("inputtype")) ? DEFAULT_INPUT_TYPE
                : config.getString("inputtype");
    }

    /**
     * 保存用户的录入方式
     */
    public static void saveInputType(long userId, Object inputType) {
        DynamicObject config = loadConfig(userId);
        if (config == null) {
            config = new DynamicObject(ENTITY);
            config.set("userid", userId);
        }
        config.set("inputtype", inputType);
        SaveServiceHelper.save(new DynamicObject[]{config});
    }

    private static DynamicObject loadConfig(long userId) {
        DynamicObject[] configs = BusinessDataServiceHelper.load(ENTITY, "id,userid,inputtype",
                new QFilter[]{new QFilter("userid", "=", userId)});
        // With several records for the same user, only the first loaded one is read or updated.
        return configs.length == 0 ? null : configs[0];
    }
}
