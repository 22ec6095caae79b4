/*
 * Entry point for refreshing a token: refreshToken picks a language code, then runs a one-item
 * Observable that maps a fresh RefreshTokenRequest through RefreshTokenMapper, applies the app's
 * schedulers and hands the result to a RefreshTokenObserver holding the callback and disposable
 * container.
 */
package com.meltatec.community.utlis

import android.content.Context
import com.meltatec.community.model.LoginModel
import unnamed.ComposeTransformers
import io.reactivex.disposables.CompositeDisposable
import unnamed.LanguageUtils
import io.reactivex.Observable
import unnamed.SpUtils

/**
 * @description：请求的一些方法
 */
object RequestWorksUtils {
    interface ResultCallback<T> {
        fun onSuccess(data: T)
        fun onError(string: String?)
    }

    // 刷新token
    fun refreshToken(
        context: Context,
        compositeDisposable: CompositeDisposable,
        isLogin: Boolean,
        result: ResultCallback<LoginModel>?
    ) {
        // lang
        var lang = "zh_CN"
        // "" or "system" follow the device language, e.g. anything containing "zh" gives zh_CN,
        // otherwise en; an unrecognized saved value keeps zh_CN.
        when (SpUtils["morelang"]) {
            "", "system" -> if (LanguageUtils.getLanguage(context).contains("zh")) {
                lang = "zh_CN"
            } else {
                lang = "en"
            }
            "chinese" -> lang = "zh_CN"
            "english" -> lang = "en"
        }

        Observable.just(RefreshTokenRequest())
            .concatMap(RefreshTokenMapper(isLogin,lang))
            .compose(ComposeTransformers.applySchedulers(context))
            .subscribe(RefreshTokenObserver(result, compositeDisposable))
    }
}
