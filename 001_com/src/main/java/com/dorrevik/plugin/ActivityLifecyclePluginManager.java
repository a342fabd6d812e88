/*
 * Builds a single dynamic proxy for IActivityLifecycle that fans each lifecycle call out to a list
 * of implementations. getInstance creates the proxy once under double-checked locking, with a
 * fresh manager as its handler. Until init has run through the proxy, the impl list is null, so
 * every other call is dropped and returns null.
 */
package com.dorrevik.plugin;

import android.content.Context;

import com.dorrevik.util.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ActivityLifecyclePluginManager implements ISdkPlugin, InvocationHandler{
  private static final String TAG = "ActivityLifecycleManager";
  private static volatile IActivityLifecycle proxy=null;

  private List<IActivityLifecycle>impls;


  public ActivityLifecyclePluginManager(IActivityLifecycle impl){

  }
  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      LogUtil.d(TAG,"invoke:"+method.getName());
      Object result=null;
      if("init".equals(method.getName())){
          // init is handled by the manager itself rather than forwarded, since that is where the
          // impls are created and each one is initialised.
          result=method.invoke(this,args);
      }else if(null!=impls&&!impls.isEmpty()){
          // Each impl is called in list order, and only the last one's return value is kept and
          // returned.
          for(IActivityLifecycle impl:impls){
              result=method.invoke(impl,args);
          }
      }
    return result;
  }
  public static IActivityLifecycle getInstance(){
      if(proxy==null){
        synchronized (ActivityLifecyclePluginManager.class){
            if(proxy==null){
                ActivityLifecyclePluginManager manager=new ActivityLifecyclePluginManager(null);
                proxy=(IActivityLifecycle)Proxy.newProxyInstance(ActivityLifecyclePluginManager.class.getClassLoader(),new Class[]{ IActivityLifecycle.class },manager);
            }
        }
      }
      return proxy;
  }
  @Override
  public void init(Context context) {
    impls=new ArrayList<IActivityLifecycle>();

      impls.add(new AppsFlyerActivityLifecycleImpl());
    for(IActivityLifecycle impl:impls){
        impl.init(context);
    }
  }
}
