/*
 * Plain device record whose fields are all marked @Expose, so a Gson instance that excludes fields
 * without that annotation still reads and writes every one of them.
 */
package test.linksprite.com.linknode.bean.device;

import com.google.gson.annotations.Expose;

public class Device {

    @Expose
    public int __v;

    @Expose
    public String _id;
    @Expose
    public String apikey;
    @Expose
    public String createdAt;
    @Expose
    public String deviceid;
    @Expose
    public String group;
    @Expose
    public String name;
    @Expose
    public boolean online;
    @Expose
    public String type;

}
