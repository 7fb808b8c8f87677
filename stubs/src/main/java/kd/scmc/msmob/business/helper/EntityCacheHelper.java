// Stand-in for the mobile template's entity cache: the bill (pc entity) that mobile pages work on, kept in the page
// cache of its storage view under the pc entity key (the bill's entity name). As in the platform's serialized cache,
// a read gives a copy and changes count only once saved back.
package kd.scmc.msmob.business.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.host.Store;
import kd.scmc.msmob.business.helper.change.IMobilePage;

public class EntityCacheHelper {
    /** 页面缓存只存字符串：缓存的是票据，单据本身按票据存在这里 */
    private static final Map<String, DynamicObject> ENTITIES = new HashMap<>();

    public static DynamicObject getPcEntityFromCache(IMobilePage page) {
        return getPcEntityFromCache(page.getPcEntityStorageView(), page.getPcEntityKey());
    }

    public static DynamicObject getPcEntityFromCache(IFormView storageView, String pcEntityKey) {
        String ticket = storageView.getPageCache().get(pcEntityKey);
        return ticket == null ? null : Store.copy(ENTITIES.get(ticket));
    }

    public static void savePcEntityToPageCache(IFormView storageView, DynamicObject pcEntity) {
        String key = pcEntity.getDataEntityType().getName();
        String ticket = storageView.getPageCache().get(key);
        if (ticket == null) {
            ticket = UUID.randomUUID().toString();
            storageView.getPageCache().put(key, ticket);
        }
        ENTITIES.put(ticket, Store.copy(pcEntity));
    }

    /** 存放单据的页面销毁时释放缓存的单据 */
    public static void onPluginDestroyed(IMobilePage page) {
        IFormView storageView = page.getPcEntityStorageView();
        if (storageView == page.getView()) {
            String ticket = storageView.getPageCache().get(page.getPcEntityKey());
            if (ticket != null) {
                ENTITIES.remove(ticket);
                storageView.getPageCache().remove(page.getPcEntityKey());
            }
        }
    }
}
