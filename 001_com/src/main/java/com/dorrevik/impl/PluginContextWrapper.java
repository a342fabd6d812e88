/*
 * Wraps a Context so that resources, assets, theme, class loader and package name come from the
 * "downjoyimpl" RePlugin plugin when the host is initialized, or from the wrapped context
 * otherwise. Asking it for the layout inflater service yields one lazily built
 * PluginLayoutInflater, which inflates layouts from those resources and resolves bare view names
 * against framework packages. When building a view throws InflateException, the inflater retries
 * with the opposite theme choice and then with the base context. Each created EditText gets
 * recolored selection handles through reflection, and each returned view is passed to SkinHelper.
 */
package com.dorrevik.impl;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.skin.SkinHelper;
import com.dorrevik.util.LogUtil;
import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PluginContextWrapper extends ContextWrapper {
	private String packageName;
	private AssetManager pluginAssets;
	private Resources pluginResources;
	private ClassLoader pluginClassLoader;
	private Resources.Theme pluginTheme;
	private LayoutInflater mLayoutInflater;
	/**
	 * When true the theme starts as a copy of the base theme; createViewWithReverseTheme builds a
	 * second wrapper with the opposite value.
	 */
	private boolean useBaseTheme;
	/**
	 * Kept so the inflater can build views directly with the unwrapped context as a last fallback.
	 */
	private Context base;
	public PluginContextWrapper(Context base) {
		this(base, false);
	}
	public PluginContextWrapper(Context base, boolean useBaseTheme) {
		super(base);
		this.base = base;
		// Both branches fill the same four fields, so the getters below work with or without the
		// plugin host; the plugin branch needs fetchResources to return non-null Resources,
		// because getAssets is called on them at once.
		if (RePlugin.isHostInitialized()) {
			packageName = RePlugin.getPluginInfo("downjoyimpl").getPackageName();
			pluginResources = RePlugin.fetchResources("downjoyimpl");
			pluginAssets = pluginResources.getAssets();
			pluginClassLoader = RePlugin.fetchClassLoader("downjoyimpl");
		} else {
			packageName = base.getPackageName();
			pluginResources = base.getResources();
			pluginAssets = pluginResources.getAssets();
			pluginClassLoader = base.getClassLoader();
		}

		// A new theme starts with no style applied; only with useBaseTheme does it copy the
		// attributes of the base context's theme.
		pluginTheme = pluginResources.newTheme();
		this.useBaseTheme = useBaseTheme;
		if (useBaseTheme) {
			pluginTheme.setTo(base.getTheme());
		}

	}

	@Override
	public Resources getResources() {
		// Every call resets fontScale to 1.0 on the plugin Resources, so the system font size does
		// not scale plugin layouts; for example a fontScale of 1.3 is overwritten and the
		// configuration reapplied with the current display metrics.
		Configuration configuration = pluginResources.getConfiguration();
		if (configuration != null && configuration.fontScale != 1.0f) {
			Log.e("pluginCtx", "reset fontScale");
			configuration.fontScale = 1.0f;
			pluginResources.updateConfiguration(configuration, pluginResources.getDisplayMetrics());
		}
		return pluginResources;
	}

	@Override
	public AssetManager getAssets() {
		return pluginAssets;
	}

	@Override
	public Resources.Theme getTheme() {
		return pluginTheme;
	}

	@Override
	public ClassLoader getClassLoader() {
		return pluginClassLoader;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public Object getSystemService(String name) {
		// Only the layout inflater service is intercepted; the inflater is created once per
		// wrapper and then reused, while every other service comes from the base context.
		if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
			if (mLayoutInflater == null) {
				mLayoutInflater = new PluginLayoutInflater(base, this, pluginResources);
			}
			if (mLayoutInflater != null) {
				return mLayoutInflater;
			}
		}

		return super.getSystemService(name);
	}

	private static class PluginLayoutInflater extends LayoutInflater {
		private PluginContextWrapper pluginContext;
		private Resources pluginResources;
		private Context base;

		protected PluginLayoutInflater(Context base, PluginContextWrapper context, Resources res) {
			super(context);
			pluginContext = context;
			pluginResources = res;
			this.base = base;
			injectFactory();
		}

		private void injectFactory() {
			// The factory exists only in debug builds and only logs; returning null sends creation
			// on to the inflater's normal path.
			if (LogUtil.isDebug()) {
				setFactory2(new Factory2() {
					@Nullable
					@Override
					public View onCreateView(@Nullable View parent, @NonNull String name,
							                 @NonNull Context context, @NonNull AttributeSet attrs) {
						Log.d("sdkplugin", "factory2 tryCreate " + name + ", context=" + context + ", parent=" + parent);
						return null;
					}

					@Nullable
					@Override
					public View onCreateView(@NonNull String name, @NonNull Context context,
							                @NonNull AttributeSet attrs) {
						Log.d("sdkplugin", "factory tryCreate " + name + ", context=" + context);
					return null;
					}
				});
			}
		}
	    @Override
	    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
	    	// The entry name is only for the log line; an unknown id leaves it empty instead of
	    	// failing here.
	    	String name = "";
	    	try {
		    	name = pluginResources.getResourceEntryName(resource);
	    	} catch (Exception ignore) { }
	    	LogUtil.d("sdkplugin", "wrapper inflate " + resource + ", name=" + name + ", res=" + pluginResources + ", pkgname=" + pluginContext.getPackageName());

        	// If the layout lookup throws, the plugin apk under the host's "dorrevik" directory is
        	// added to the asset manager and the configuration refreshed. The lookup is then
        	// retried once below, and a second failure propagates.
        	XmlResourceParser parser = null;
        	try {
	            parser = pluginResources.getLayout(resource);
        	} catch (Exception e) {
	    		e.printStackTrace();
	    		// re-add the plugin apk to the assets, then try the layout again
	    		File pluginDir = new File(RePlugin.getHostContext().getFilesDir().getParentFile(), "dorrevik");
	    		File pluginFile = new File(pluginDir, "dorrevik.apk");
	    		Log.d("sdkplugin", "addAssetsPath " + pluginFile.getAbsolutePath());
	    		addAssetsPath(pluginResources.getAssets(), pluginFile.getAbsolutePath());
	    		// Calling getResources here also resets fontScale to 1.0 before the configuration
	    		// is reapplied.
	    		pluginResources.updateConfiguration(pluginContext.getResources().getConfiguration(), pluginContext.getResources().getDisplayMetrics());
	    	}
        	// A null parser means the first lookup threw, so this is the single retry.
        	if (parser == null) {
	            parser = pluginResources.getLayout(resource);
        	}
            try {
                return inflate(parser, root, attachToRoot);
            } finally {
                parser.close();
            }
	    }

		/**
		 * Calls the hidden AssetManager.addAssetPath by reflection; a missing method or a failed
		 * call is only logged, so the retried layout lookup then runs on unchanged assets.
		 */
		private void addAssetsPath(AssetManager assets, String path) {
			try {
				Method addAssetPathMethod = getAddAssetPathMethod();
				if(addAssetPathMethod != null) {
					//noinspection ConstantConditions
					int result = (int) addAssetPathMethod.invoke(assets, path);
					Log.d("sdkplugin", "addAssetsPath ret=" + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private static Method getAddAssetPathMethod() {
			Method addAssetPathMethod = null;
			try {
				// The method is looked up on every call; NoSuchMethodException yields null, which
				// addAssetsPath treats as nothing to do.
				addAssetPathMethod = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
				addAssetPathMethod.setAccessible(true);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			return addAssetPathMethod;
		}

	    @Override
	    protected View onCreateView(String name, AttributeSet attrs) {
			LogUtil.d("sdkplugin", "inflater onCreateView " + name);
			View view = null;
			String type = name;
			try {
				// A dotted name is a full class name created as given; a bare name is resolved
				// against a framework package.
				if (name.contains(".")) {
					view = createView(name, null, attrs);
				} else {
					String prefix;
					// For example "ViewStub" becomes android.view.ViewStub, "WebView" becomes
					// android.webkit.WebView, and "TextView" is tried as android.widget.TextView.
					if ("View".equals(name) || "ViewGroup".equals(name) || "ViewStub".equals(name)) {
						prefix = "android.view.";
					} else if ("WebView".equals(name)) {
						prefix = "android.webkit.";
					} else {
						prefix = "android.widget.";
					}
					type = prefix + name;
					try {
						// Only a miss under android.widget gets a second try under android.view,
						// so a bare "SurfaceView" still resolves; a miss under the other two
						// prefixes is rethrown to the outer handler, which returns null.
						view = createView(name, prefix, attrs);
					} catch (ClassNotFoundException e) {
						if (!"android.widget.".equals(prefix)) {
							throw e;
						}
						type = "android.view." + name;
						view = createView(name, "android.view.", attrs);
					}
				}
			} catch (ClassNotFoundException e) {
				// class not found: return null and leave it to the app
			} catch(InflateException e) {
				// type holds the fully qualified name chosen above, so the reflective fallbacks
				// load the same class that failed.
				Log.i("sdkplugin", "inflate " + type + " failed");
				// 失败可能是因为用了宿主的主题，部分view需要自己使用宿主的主题，否则失败
				view = createViewWithReverseTheme(type, attrs);
				Log.i("sdkplugin", "try createView " + (pluginContext.useBaseTheme ? "without" : "with ") + " baseTheme " + type + ", " + view);
				// If the reversed theme also fails, the view is built with the base context, using
				// its own resources and theme.
				if (view == null) {
					view = createViewWithHostContext(type, attrs);
					Log.i("sdkplugin", "try createViewWithHostContext " + type + ", " + view);
				}
			}
			// Both steps run on every path, including a null view after ClassNotFoundException;
			// applyEditTextCompat returns at once for anything that is not an EditText.
			applyEditTextCompat(view, attrs);
			SkinHelper.applySkin(view, attrs);
			return view;
	    }

	    private void applyEditTextCompat(View view, AttributeSet attrs){
			if (!(view instanceof EditText) ) {
				return;
			}
			EditText editText = (EditText)view;

			// 灰度主题 editText handle 默认白色
			colorHandles(editText, 0xFEFF7800);
			// These three calls override whatever the layout attributes set for focusability and
			// gravity.
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.setGravity(Gravity.CENTER_VERTICAL);
		}

		/**
		 * Framework handle drawable ids for the left, right and center handles, in the same order
		 * as the name arrays in colorHandles; -1 in the first slot means not loaded yet, and the
		 * static array is shared by every inflater.
		 */
		private static int[] editTextHandleResId = {-1,-1,-1};
		private static void initEditTextHandleResId(Context ctx){
			if (editTextHandleResId[0] != -1) {
				return;
			}
			int[] attrs = {
					android.R.attr.textSelectHandleLeft,
					android.R.attr.textSelectHandleRight,
					android.R.attr.textSelectHandle,
			};
			// Standalone (no RePlugin host) there is no plugin context; the given context's theme is read.
			TypedArray a = (RePlugin.getPluginContext() != null ? RePlugin.getPluginContext() : ctx).obtainStyledAttributes(attrs);
			// A theme lacking an attribute yields 0, which still marks the cache as loaded, so
			// later calls never read a theme again.
			editTextHandleResId[0] = a.getResourceId(0, 0);
			editTextHandleResId[1] = a.getResourceId(1, 0);
			editTextHandleResId[2] = a.getResourceId(2, 0);
			Log.d("sdkplugin", "initEditTextHandleResId " + editTextHandleResId[0] + ", " + editTextHandleResId[1] + ", " + editTextHandleResId[2]);
			a.recycle();
		}

		private static void colorHandles(TextView textView, int color) {
			try {

				// For a TextView whose mEditor is null, the getClass call below throws and the
				// outer catch only logs it, leaving the handles as they are.
				Field editorField = TextView.class.getDeclaredField("mEditor");
				if(!editorField.isAccessible()) {
					editorField.setAccessible(true);
				}
				Object editor = editorField.get(textView);

	            Class<?> editorClass = editor.getClass();
	            String[] handleNames = {"mSelectHandleLeft", "mSelectHandleRight",
	                    "mSelectHandleCenter"};
	            String[] resNames = {"mTextSelectHandleLeftRes", "mTextSelectHandleRightRes", "mTextSelectHandleRes"};
				initEditTextHandleResId(textView.getContext());
				// Index i pairs a handle field on the editor, a resource id field on TextView and
				// a cached theme id, so the three arrays must keep the same order.
				for (int i = 0; i < handleNames.length; i++) {
					Drawable handleDrawable = null;
					Field handleField = null;
					try {
						handleField = editorClass.getDeclaredField(handleNames[i]);
						try {
							if(!handleField.isAccessible()) {
								handleField.setAccessible(true);
							}
							handleDrawable = (Drawable) handleField.get(editor);
						} catch (Exception ignore) {
						}
					} catch (Exception ignore) {

					}

					if (handleDrawable == null) {
						// The handle is null, so the handle resource must be set, otherwise coloring fails.

						Field t = TextView.class.getDeclaredField(resNames[i]);
						if(!t.isAccessible()) {
							t.setAccessible(true);
						}

						int selectHandleRes = t.getInt(textView);

						// A resource field of 0 or less means none was set, so the cached theme id
						// is written into the TextView before the drawable is loaded.
						if (selectHandleRes <= 0) {
							selectHandleRes = editTextHandleResId[i];
							t.set(textView, selectHandleRes);
						}

						handleDrawable = ContextCompat.getDrawable(textView.getContext(), selectHandleRes);
						// If a resource already set on the view fails to load, the field is reset
						// to the theme id, but this pass leaves that handle uncolored.
						if (handleDrawable == null && selectHandleRes != editTextHandleResId[i]) {
							t.set(textView, editTextHandleResId[i]);
						}
					}

					// Coloring needs both a drawable and the editor's handle field; mutate gives
					// the drawable its own state, so the SRC_IN filter does not tint other users
					// of the same resource, and the tinted copy is stored back on the editor.
					if (handleDrawable != null && handleField != null) {
						handleDrawable = handleDrawable.mutate();
						handleDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
						handleField.set(editor, handleDrawable);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	    // 用宿主的base创建指定view
		private View createViewWithHostContext(String name, AttributeSet attrs) {
			return createViewWithContext(base, name, attrs);
		}

		private View createViewWithContext(Context context, String name, AttributeSet attrs) {
			View view = null;
            try {
                // Class.forName uses this class's loader, and the (Context, AttributeSet)
                // constructor is called; a reflection failure, including an exception thrown
                // inside the constructor, returns null.
                Class<? extends View> clazz = Class.forName(name).asSubclass(View.class);
                Constructor<? extends View> constructor = clazz.getDeclaredConstructor(Context.class, AttributeSet.class);
                view = constructor.newInstance(context, attrs);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                    InstantiationException | InvocationTargetException ignore) {
            }
			return view;
		}

		// 用宿主或者驱动apk的base创建指定view
		private View createViewWithReverseTheme(String name, AttributeSet attrs) {
			// The temporary wrapper flips useBaseTheme, so a view that failed under the plugin
			// theme is retried with the base theme copied in, and the reverse.
			PluginContextWrapper contextWrapper = new PluginContextWrapper(base, !pluginContext.useBaseTheme);
			return createViewWithContext(contextWrapper, name, attrs);
		}

	    @Override
	    public LayoutInflater cloneInContext(Context newContext) {
	        // newContext is ignored: a clone request returns this same inflater, still bound to
	        // the wrapper and its plugin resources.
	        return this;
	    }
	}

	/**
	 * An existing wrapper is used as it is; any other context is wrapped with useBaseTheme true,
	 * so each such call creates a new wrapper and a new inflater whose theme starts as a copy of
	 * that context's theme.
	 */
	public static LayoutInflater getLayoutInflater(@NonNull Context context) {
		if (context instanceof PluginContextWrapper) {
			return LayoutInflater.from(context);
		}
		return LayoutInflater.from(new PluginContextWrapper(context, true));
	}
}
