/*
 * Callbacks through which an adapter reports likes, comments, comment deletions and own-post
 * deletions to its host.
 */
package com.evdelia.msmkapp_member._interface;

/**
 *我说：适配器回调接口
 */
public interface SayAdapterInterface {
    public void doLike(int type ,int dynamicId);
    public void doComment(String content ,int dynamicId);
    public void deleteComment(int msgId , int commentListPosition);
    public void deleteMySay(String dynamicId);
}
