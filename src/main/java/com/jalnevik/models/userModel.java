/*
 * Plain user record of five strings, with setters that each return this, for example new
 * userModel().setName(n).setEmail(e); it has no checks and no parcelling.
 */
package com.jalnevik.models;

public class userModel {
    /**
     * All five fields stay null until their setter is called.
     */
    private String name,userName,email,pass,pic;

    public String getName() {
        return name;
    }

    public userModel setName(String name) {
        this.name = name;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public userModel setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getPic() {
        return pic;
    }

    public userModel setPic(String pic) {
        this.pic = pic;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public userModel setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getPass() {
        return pass;
    }

    public userModel setPass(String pass) {
        this.pass = pass;
        return this;
    }
}
