/*
 * Wraps another result listener and hands each success or failure to it inside a Runnable given to
 * ThreadHelper.post. The wrapped listener therefore runs wherever ThreadHelper runs posted work,
 * not on the thread that reported the result.
 */
package com.wellevia.cos.bean;

import com.wellevia.cos.media.ThreadHelper;
import com.wellevia.cos.xml.b.a;
import com.wellevia.cos.xml.b.b;
import com.wellevia.cos.xml.c.c;

public class CosXmlResultListenerProxy implements c {

    /**
     * The constructor does not null-check this listener, so a null one fails only later, when a
     * posted Runnable runs.
     */
    c resultListener;

    public CosXmlResultListenerProxy(c resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onFail(final com.wellevia.cos.xml.model.a_2 cosXmlRequest, final a clientException, final b serviceException) {
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                resultListener.onFail(cosXmlRequest, clientException, serviceException);
            }
        });
    }

    @Override
    public void onSuccess(final com.wellevia.cos.xml.model.a_2 cosXmlRequest, final com.wellevia.cos.xml.model.b cosXmlResult) {
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                resultListener.onSuccess(cosXmlRequest, cosXmlResult);
            }
        });
    }
}
