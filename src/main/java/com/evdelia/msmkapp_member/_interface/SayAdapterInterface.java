package com.evdelia.msmkapp_member._interface;

/**
 *我说：适配器回调接口
 */
public interface SayAdapterInterface {
    public void doLike(int i ,int id);
    public void doComment(String content ,int id);
    public void deleteComment(int i , int j);
    public void deleteMySay(String is_end);
}
