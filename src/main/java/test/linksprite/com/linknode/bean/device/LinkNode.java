/*
 * Device payload whose params carry a relays string and a list of relay names. replaceLength
 * resizes that name list to a requested count and creates params and the list when they are
 * missing. The third constructor builds an empty node and sizes it at once, so its names run from
 * prefix1 to prefixN.
 */
package test.linksprite.com.linknode.bean.device;

import java.util.ArrayList;
import java.util.List;

import test.linksprite.com.linknode.bean.deviceapi.DeviceApi;

public class LinkNode extends DeviceApi implements Cloneable {
    public LinkNode() {
        super();
    }

    public LinkNode(String deviceid, String apikey) {
        super(deviceid, apikey);
    }

    public LinkNode(int length, String LinkNodeRName) {
        replaceLength(length, LinkNodeRName);
    }

    public static class Relays {
        @Override
        public String toString() {
            return "Relays{" +
                    "relays='" + relays + '\'' +
                    ", names=" + names +
                    '}';
        }

        public String relays;
        public List<String> names;
    }

    /**
     * Trims names from the end or appends numbered ones, and keeps the names that already exist.
     * Example: size 2, length 4, prefix "R" appends "R3" and "R4"; size 5, length 3 removes the
     * last two.
     */
    public Relays replaceLength(int length, String LinkNodeRName) {
        if (params == null) {
            params = new Relays();
        }

        if (params.names == null){
            params.names = new ArrayList<>();
        }
        int count = params.names.size();

        if (count > length){
            for (int i = count;i > length;i--){
                params.names.remove(i-1);
            }
        }else{
            for (int i = 1;i<= length;i++){
                if (i > count){
                    params.names.add(LinkNodeRName+i);
                }
            }
        }
        return  params;
    }
    public Relays params;

    @Override
    public String toString() {
        return "LinkNode{" +
                "params=" + params +
                '}';
    }
}
