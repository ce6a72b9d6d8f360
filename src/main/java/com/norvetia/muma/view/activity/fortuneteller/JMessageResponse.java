/*
 * Receives the success or failure of a JMessageCallback, with its type tag.
 */
package com.norvetia.muma.view.activity.fortuneteller;

public interface JMessageResponse {
    void success(int type, String msg);
    void fail(int type, String msg);
}
