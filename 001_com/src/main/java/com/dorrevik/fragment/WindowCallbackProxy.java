/*
 * Wraps a Window.Callback in a dynamic proxy: each call first goes to the original callback, and
 * for method names in the given list a public method with the same name and parameter types on the
 * extra object is also called. A non-null result from the extra call is returned in place of the
 * original's.
 */
package com.dorrevik.fragment;

import android.view.Window;

import com.dorrevik.util.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class WindowCallbackProxy implements InvocationHandler{
	private List<String> methods;
	private Object extraInvoker;
	private Window.Callback orig;
	
	private WindowCallbackProxy(Window.Callback callback,List<String> methods, Object extraInvoker){
		this.orig = callback;
		this.methods = methods;
		this.extraInvoker = extraInvoker;
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		LogUtil.d("WindowCallbackProxy", "invoke:"+method.getName());
		// The original always runs first; an exception it throws propagates and the extra call is
		// skipped.
		Object result = method.invoke(orig, args);
		Object extraResult = invokeExtra(method,args);
		if(extraResult != null){
			return extraResult;
		}else{
			return result;
		}
	}
	
	private Object invokeExtra(Method method, Object[] args){
		// getMethod finds only public methods; a failed lookup or call is printed and yields null,
		// as does a void extra method, so the original result is returned.
		if(null != extraInvoker && null != methods && methods.contains(method.getName())){
			try{
				Method extra = extraInvoker.getClass().getMethod(method.getName(), method.getParameterTypes());
				extra.setAccessible(true);
				return extra.invoke(extraInvoker, args);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static Window.Callback wrap(Window.Callback callback, List<String> methods, Object invoker){
		WindowCallbackProxy invocation = new WindowCallbackProxy(callback,methods,invoker);
		// The proxy implements only the Window.Callback interface.
		return (Window.Callback) Proxy.newProxyInstance(WindowCallbackProxy.class.getClassLoader(), new Class[]{Window.Callback.class}, invocation);
	}

}
