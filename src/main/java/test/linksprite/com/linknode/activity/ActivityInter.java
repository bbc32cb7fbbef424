package test.linksprite.com.linknode.activity;

/**
 * The three steps each screen runs in onCreate, in this order.
 */
public interface ActivityInter {

    void initView();

    void initListener();

    void initData();
}
