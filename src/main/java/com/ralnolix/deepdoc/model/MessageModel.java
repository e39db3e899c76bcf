/*
 * Provides the message screen's server calls: a paged list filtered by message type, a single
 * message, marking one or all messages as read, and deleting all or a set of messages. Each method
 * passes its arguments straight to the API from RetrofitClient with the application context and
 * returns the Flowable. MessagePresenter interprets the result.
 */
package com.ralnolix.deepdoc.model;

import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.MessageBean;
import com.ralnolix.base.bean.MessageListBean;
import com.ralnolix.base.net.RetrofitClient;
import com.ralnolix.deepdoc.App;
import com.ralnolix.deepdoc.contract.MessageContract;

import io.reactivex.Flowable;

public class MessageModel implements MessageContract.Model {
    @Override
    public Flowable<BaseObjectBean<MessageListBean>> getMessageList(int messageType, int pageIndex, int pageSize) {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().getSysMessageList(messageType, pageIndex, pageSize);
    }
    
    @Override
    public Flowable<BaseObjectBean<MessageBean>> getMessageInfo(int messageId) {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().getMessageInfo(messageId);
    }
    
    @Override
    public Flowable<BaseObjectBean<Object>> setMessageRead(int messageId) {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().setMessageRead(messageId);
    }
    
    @Override
    public Flowable<BaseObjectBean<Object>> setMessageReadAll() {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().setMessageReadAll();
    }
    
    @Override
    public Flowable<BaseObjectBean<Object>> deleteAll() {
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().deleteAll();
    }
    
    @Override
    public Flowable<BaseObjectBean<Object>> deletemessage(String messageIds) {
        // The whole id string is sent as a single argument to the batch-delete call. Nothing here
        // splits or validates it.
        return RetrofitClient.getInstance(App.getAppLicationContext()).getApi().batchDelMessage(messageIds);
    }
}
