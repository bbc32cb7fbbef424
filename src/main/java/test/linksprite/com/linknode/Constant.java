package test.linksprite.com.linknode;

/**
 * 常量
 */
public class Constant {

    //设备参数中继电器状态的KEY
    public static final String parmas = "relay";
}
