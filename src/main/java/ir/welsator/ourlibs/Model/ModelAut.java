/*
 * Has no setters, so only a deserializer such as Gson fills the flag and token.
 */
package ir.welsator.ourlibs.Model;

/**
 * Answer of /apps/authenticate.
 */
public class ModelAut {
    private boolean res;
    private String token;

    public boolean getRes() {
        return res;
    }

    public String getToken() {
        return token;
    }
}
