/*
 * Declares MainActivity as an empty class with no members.
 */
package test.linksprite.com.linknode.activity;

public class MainActivity {
}
