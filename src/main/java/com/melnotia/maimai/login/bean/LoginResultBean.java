/*
 * Groups the outcome of a login: the list of LoginAccountBean accounts, the LoginTokenBean token
 * and the newUser flag. toString nests the toString of the list and the token, so the printout
 * includes every account and all token fields.
 */
package com.melnotia.maimai.login.bean;

import java.io.Serializable;
import java.util.List;

public class LoginResultBean implements Serializable{

    List<LoginAccountBean> users;
    LoginTokenBean token;
    boolean newUser;

    public LoginTokenBean getToken() {
        return token;
    }

    public List<LoginAccountBean> getUsers() {
        return users;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public void setToken(LoginTokenBean token) {
        this.token = token;
    }

    public void setUsers(List<LoginAccountBean> users) {
        this.users = users;
    }

    @Override
    public String toString() {
        return "LoginResultBean{" +
                "users=" + users +
                ", token=" + token +
                ", newUser=" + newUser +
                '}';
    }
}
