/*
 * Empty class with no fields or methods, so it carries no data.
 */
package test.linksprite.com.linknode.bean;

public class User {
}
