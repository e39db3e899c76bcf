/*
 * Sends the message screen's requests through MessageModel and maps each response onto view
 * callbacks. Each method does nothing when no view is attached. Otherwise it applies the
 * RxScheduler transformer, binds to the view with bindAutoDispose and subscribes. Code 1 picks the
 * success callback, any other code passes the server message to a failure callback, and a stream
 * error goes to onError. Several requests share callbacks, so the view relies on the arguments to
 * tell them apart.
 */
package com.ralnolix.deepdoc.persenter;

import com.ralnolix.base.base.BasePresenter;
import com.ralnolix.base.net.RxScheduler;
import com.ralnolix.deepdoc.contract.MessageContract;
import com.ralnolix.deepdoc.model.MessageModel;

public class MessagePresenter extends BasePresenter<MessageContract.View>
                        implements MessageContract.Presenter {
                    
    /**
     * Each presenter owns its own MessageModel, and no state is kept between requests.
     */
    private MessageContract.Model model = new MessageModel();
                    
    @Override
    public void getMessageList(int messageType, int pageIndex,int pageSize) {
        // When no view is attached the method returns silently: no request is sent and no callback
        // fires.
        if (!isViewAttached()) {
            return;
        }
        model.getMessageList(messageType, pageIndex,pageSize)
            .compose(RxScheduler.Flo_io_main())
            .as(mView.bindAutoDispose())
            .subscribe(bean -> {
                if (bean.getCode() == 1) {
                    // List failures and single-message failures both land in getMessageFailure, so
                    // that callback alone cannot tell the view which request failed.
                    mView.getMessageListSuccess(bean);
                } else {
                    mView.getMessageFailure(bean.getMessage());
                }
            }, (Throwable e) -> mView.onError(e));
    }
                
    @Override
    public void getMessageInfo(int messageId) {
        if (!isViewAttached()) {
            return;
        }
        model.getMessageInfo(messageId)
            .compose(RxScheduler.Flo_io_main())
            .as(mView.bindAutoDispose())
            .subscribe(bean -> {
                if (bean.getCode() == 1) {
                    mView.getMessageSuccess(bean);
                } else {
                    mView.getMessageFailure(bean.getMessage());
                }
            }, (Throwable e) -> mView.onError(e));
    }
                
    @Override
    public void setMessageRead(int messageId) {
        if (!isViewAttached()) {
            return;
        }
        model.setMessageRead(messageId)
            .compose(RxScheduler.Flo_io_main())
            .as(mView.bindAutoDispose())
            .subscribe(bean -> {
                if (bean.getCode() == 1) {
                    // false here and true in setMessageReadAll let the shared success callback
                    // tell a single read from a read-all.
                    mView.setMessageReadSuccess(false);
                } else {
                    mView.setMessageReadFailure(bean.getMessage());
                }
            }, (Throwable e) -> mView.onError(e));
    }
                
    @Override
    public void setMessageReadAll() {
        if (!isViewAttached()) {
            return;
        }
        model.setMessageReadAll()
            .compose(RxScheduler.Flo_io_main())
            .as(mView.bindAutoDispose())
            .subscribe(bean -> {
                if (bean.getCode() == 1) {
                    mView.setMessageReadSuccess(true);
                } else {
                    mView.setMessageReadFailure(bean.getMessage());
                }
            }, (Throwable e) -> mView.onError(e));
    }
    
    @Override
    public void deleteAll() {
        if (!isViewAttached()) {
            return;
        }
        model.deleteAll()
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(bean -> {
                    if (bean.getCode() == 1) {
                        // deleteAllSuccess takes no arguments, so nothing from the response
                        // reaches the view on success.
                        mView.deleteAllSuccess();
                    } else {
                        mView.deleteAllFailure(bean.getMessage());
                    }
                }, (Throwable e) -> mView.onError(e));
    }
    
    @Override
    public void deletemessage(String messageIds,int position,int x) {
        if (!isViewAttached()) {
            return;
        }
        // Only messageIds goes to the server. position and x stay in this method's closure until
        // the response arrives.
        model.deletemessage(messageIds)
                .compose(RxScheduler.Flo_io_main())
                .as(mView.bindAutoDispose())
                .subscribe(bean -> {
                    if (bean.getCode() == 1) {
                        // position and x are not sent to the server. They come back unchanged
                        // so the view can find the deleted row.
                        mView.deletemessageSuccess(bean.getMessage(),position,x);
                    } else {
                        mView.deletemessageFailure(bean.getMessage());
                    }
                }, (Throwable e) -> mView.onError(e));
    }
}
