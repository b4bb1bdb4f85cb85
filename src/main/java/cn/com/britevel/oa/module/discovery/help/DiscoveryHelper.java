/*
 * Lazily created singleton that builds the default list of discovery modules. getDiscoveryModular
 * creates three DiscoveryMessage entries, with ids 2, 4 and 8, the ids DiscoveryAdapter switches
 * on. Each entry is stamped with the current user name and time and starts with no new message.
 * Only the id-2 entry ends up in the returned list.
 */
package cn.com.britevel.oa.module.discovery.help;

import cn.com.britevel.oa.module.discovery.bean.DiscoveryMessage;
import cn.com.britevel.oa.utils.C;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryHelper {

    private static DiscoveryHelper discoverHelper;

    /**
     * Creates the instance on the first call and returns that same object afterward.
     */
    public static DiscoveryHelper getInstance() {
        if (discoverHelper == null) {
            discoverHelper = new DiscoveryHelper();
        }
        return discoverHelper;
    }

    /**
     * Builds a new list on each call, so callers may change it without affecting later calls.
     */
    public List<DiscoveryMessage> getDiscoveryModular() {
        List<DiscoveryMessage> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            DiscoveryMessage discoveryMessage = new DiscoveryMessage();
            discoveryMessage.setUserId(C.USER_NAME);
            discoveryMessage.setNewMessage(false);
            discoveryMessage.setTime(System.currentTimeMillis());
            switch (i) {
                case 0:
                    discoveryMessage.setId(2);
                    discoveryMessage.setModularName("同事圈");
                    discoveryMessage.setDescribe("图片");
                    discoveryMessage.setModularType("img");
                    break;
                case 1:
                    discoveryMessage.setId(4);
                    discoveryMessage.setModularName("内部招聘");
                    // This describe value is the text the adapter parses for its count badge.
                    discoveryMessage.setDescribe("5");
                    discoveryMessage.setModularType("munber");
                    break;
                case 2:
                    discoveryMessage.setId(8);
                    discoveryMessage.setModularName("遇见吧");
                    discoveryMessage.setDescribe("点");
                    discoveryMessage.setModularType(".");
                    // Only the id-8 entry sets arg0; the adapter appends it in parentheses after
                    // the module name.
                    discoveryMessage.setArg0("敬请期待");
                    break;
            }
            // Entries 1 and 2 are built but dropped here, so the result holds a single entry, with
            // id 2.
            if (i != 1 && i != 2) {
                list.add(discoveryMessage);
            }
        }
        return list;
    }


}
