/*
 * Holds a login reply: a jwt string, plus a nested user record with email, creation time and
 * apikey.
 */
package test.linksprite.com.linknode.bean;

public class LoginResponse {

    public String jwt;
    public LoginResponse2 user;

    public class LoginResponse2{

        public String email;
        public String createdAt;
        public String apikey;

    }



}
