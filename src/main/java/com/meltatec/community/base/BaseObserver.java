/*
 * Turns an RxJava request stream into two callbacks: each onNext item goes to onSuccess, and
 * onError sorts a failure by its exception type. Depending on the type, it passes server text to
 * onErrorMessage, shows a toast picked by showError, or does both for unrecognised failures.
 * onSubscribe checks connectivity first and adds the subscription to the optional
 * CompositeDisposable, so a caller can dispose all pending requests together.
 */
package com.meltatec.community.base;

import com.google.gson.JsonParseException;
import com.meltatec.community.R;
import com.meltatec.community.networks.ServerResponseException;
import com.meltatec.community.utlis.NetworkUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import unnamed.ToastUtils;

/**
 * Base observer for requests. It sends failures either to a toast or to onErrorMessage, and
 * registers each subscription with the disposables when they are set.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    /**
     * Optional; with the no-argument constructor it stays null and subscriptions are not tracked
     * anywhere.
     */
    public CompositeDisposable disposables;

    public abstract void onSuccess(T resp);

    /**
     * Receives the raw error body of a 400 or 401 response, or the message of a
     * ServerResponseException or of any unrecognised exception, which may be null.
     */
    public abstract void onErrorMessage(String msg);

    public BaseObserver() {

    }

    public BaseObserver(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public enum ExceptionReason {
        /**
         * 解析数据失败;
         * 网络问题；
         * 请求超时；未知错误；
         */
        PARSE_ERROR, BAD_NETWORK, CONNECT_ERROR, CONNECT_TIMEOUT, UNKNOWN_ERROR,
    }

    /**
     * Maps each reason to a string resource and toasts it; UNKNOWN_ERROR and any constant without
     * its own case fall to the default message.
     */
    public void showError(ExceptionReason reason) {
        switch (reason) {
            case CONNECT_ERROR:
                ToastUtils.show(R.string.connect_error);
                break;
            case CONNECT_TIMEOUT:
                ToastUtils.show(R.string.connect_timeout);
                break;
            case BAD_NETWORK:
                ToastUtils.show(R.string.bad_network);
                break;
            case PARSE_ERROR:
                ToastUtils.show(R.string.parse_error);
                break;
            default:
                ToastUtils.show(R.string.unknown_error);
                break;
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException exception = (HttpException) e;
            // Only 400 and 401 are read for a body; other codes such as 404 or 500 get the
            // bad-network toast. An IOException while reading the body as text is only printed, so
            // the caller then gets no message at all.
            if (exception.code() == 401 || exception.code() == 400) {
                try {
                    onErrorMessage(exception.response().errorBody().string());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                showError(ExceptionReason.BAD_NETWORK);
            }

        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException) {
            // When the device reports no connection, nothing is shown here and no callback runs.
            if (NetworkUtils.isConnected())
                showError(ExceptionReason.CONNECT_ERROR);
        } else if (e instanceof InterruptedIOException) {
            showError(ExceptionReason.CONNECT_TIMEOUT);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            showError(ExceptionReason.PARSE_ERROR);
        } else if (e instanceof ServerResponseException) {//服转端错误
            onErrorMessage(e.getMessage());
        } else {
            // Unmatched errors get both the generic toast and onErrorMessage with e.getMessage(),
            // which can be null.
            showError(ExceptionReason.UNKNOWN_ERROR);
            onErrorMessage(e.getMessage());
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // When offline, onComplete runs and a toast is shown. The disposable below is still handed
        // to the disposables either way.
        if (!NetworkUtils.isConnected()) {
            onComplete();
            ToastUtils.show(R.string.please_open_the_network);
        }

        if (disposables != null) {
            disposables.add(d);
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T resp) {
        onSuccess(resp);
    }
}
