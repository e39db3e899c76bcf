/*
 * Declares the Model, View and Presenter interfaces for a paged message list and for deleting,
 * marking read and fetching single messages. Message ids are int for read-marking and detail
 * lookups but String for deletion, so callers must pass the form each method expects.
 */
package com.ralnolix.deepdoc.contract;

import com.ralnolix.base.base.BaseView;
import com.ralnolix.base.bean.BaseObjectBean;
import com.ralnolix.base.bean.MessageBean;
import com.ralnolix.base.bean.MessageListBean;

import io.reactivex.Flowable;

public interface MessageContract {

    interface Model {
        Flowable<BaseObjectBean<MessageListBean>> getMessageList(int type, int page, int pageSize);
        Flowable<BaseObjectBean<Object>> deleteAll();
        Flowable<BaseObjectBean<Object>> deletemessage(String messageId);
        Flowable<BaseObjectBean<Object>> setMessageReadAll();
        Flowable<BaseObjectBean<Object>> setMessageRead(int messageId);
        Flowable<BaseObjectBean<MessageBean>> getMessageInfo(int messageId);
    }

    interface View extends BaseView {
        void getMessageListSuccess(BaseObjectBean<MessageListBean> data);
        void getMessageFailure(String msg);

        void deleteAllSuccess();
        void deleteAllFailure(String msg);

        /**
         * Besides the server message, the View gets two ints. Presenter.deletemessage takes position
         * and x, while the Model call takes only the id.
         */
        void deletemessageSuccess(String message,int position,int x);
        void deletemessageFailure(String msg);

        /**
         * The View has one read-success callback with a boolean, while the Model and Presenter
         * each declare separate single-message and mark-all read calls.
         */
        void setMessageReadSuccess( boolean all);
        void setMessageReadFailure(String msg);

        /**
         * Detail results have only this success callback; getMessageFailure is declared beside the
         * list success callback, not here.
         */
        void getMessageSuccess(BaseObjectBean<MessageBean> data);

    }


    interface Presenter {
        public abstract void getMessageList(int type,int page,int pageSize);
        public abstract void deleteAll();
        public abstract void deletemessage(String messageId,int position,int x);
        public abstract void setMessageRead(int messageId);
        public abstract void setMessageReadAll();
        public abstract void getMessageInfo(int messageId);


    }
}
