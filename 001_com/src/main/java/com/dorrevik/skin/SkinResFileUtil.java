/*
 * Extracts skin resource zips into two directories under the app's files dir, loads color and
 * locale-specific string XML from both into static maps, and serves strings, colors and PNG or
 * nine-patch drawables, falling back from the active directory to the default one. init builds the
 * single instance from the plugin context, fixes both directory paths and calls update. update
 * first refreshes the default copy when its stored version number differs from the asset zip's. It
 * then re-extracts or keeps the active copy and reloads all maps through updateLanguage. The
 * instance getters and the static shape builders depend on init having run, because they read
 * Instance, RES_DIR and DEF_RES_DIR.
 */
package com.dorrevik.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;

import com.dorrevik.impl.ContextHelper;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 帮助读取宿主的文件及获取对应的value
 */
public class SkinResFileUtil {

    private static final String TAG = "SkinResFileUtil";

    /**
     * Set only by init and returned by getInstance, so it stays null until init has run once.
     */
    private static SkinResFileUtil Instance;
    private Context context;
    private Resources resources;
    private String pkgName;

    private static final boolean isDevelop = false;

    private static final String DEFAULT_ASSET_ZIP = "ngsdk_skin_res.zip";
    public static final String SERVER_RES_ZIP = "ngsdk_server_res.zip";//服务器更新下来的包

    /**
     * Active resource directory (files dir plus "/ngsdk"), filled from the downloaded server zip
     * or the asset zip; getResDir computes it only while it is null, so the first context decides
     * the path.
     */
    private static String RES_DIR;
    /**
     * Default resource directory (files dir plus "/ngsdk_def"), extracted only from the asset zip
     * and used by every getter as the fallback source.
     */
    private static String DEF_RES_DIR;

    private static final String STRING = "string";
    private static final String COLOR = "color";
    private static final String DRAWABLE = "drawable";
    /**
     * Active string table keyed by each element's first attribute; the color and def_ maps below
     * work the same way, and all four are cleared and refilled together by updateLanguage.
     */
    private static Map<String, String> strValue = new HashMap<>();
    private static Map<String, String> colorValue = new HashMap<>();
    private static Map<String, String> def_strValue = new HashMap<>();
    private static Map<String, String> def_colorValue = new HashMap<>();

    /**
     * Bitmaps keyed by file path; sizeOf is not overridden, so each entry counts as one unit and
     * the limit is an entry count, not bytes.
     */
    private static LruCache<String, Bitmap> bmCache = new LruCache<>(10 * 1024 * 1024);

    private SkinResFileUtil(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.pkgName = context.getPackageName();
    }

    /**
     * Only the first call builds the instance and extracts files; later calls, such as the
     * per-view call from TextAttr, return it and ignore their context. An IOException from update
     * is only printed, which can leave the maps empty.
     */
    public static synchronized SkinResFileUtil init(Context context) {
        // All assets, files and resources are then read through the plugin context, not the
        // caller's.
        Context pluginCtx = ContextHelper.getPluginContext(context);
        if (Instance == null) {
            Instance = new SkinResFileUtil(pluginCtx);
            RES_DIR = getResDir(pluginCtx);
            DEF_RES_DIR = getDefResDir(pluginCtx);
            try {
                update(pluginCtx, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Instance;
    }

    /**
     * 将默认资源包解压到内部存储,返回是否发生解压
     */
    private static boolean initDefaultRes(Context context) throws IOException {
        // The default directory is extracted when it is missing or when its stored version differs
        // from the asset zip's, e.g. local 3 against asset 4. Either side reads as 0 when missing
        // or unreadable. The true result makes update rebuild the active directory as well.
        File dir = new File(getDefResDir(context));
        if (!dir.exists()) {
            unZip(context.getAssets().open(DEFAULT_ASSET_ZIP), DEF_RES_DIR);
            return true;
        } else {
            long localResVcode = getDefaultResVCode(context);
            Log.d(TAG, "initDefRes localResVcode=" + localResVcode);
            long assetsVCode = getAssetResVCode(context);
            Log.d(TAG, "initDefRes assetsVCode=" + assetsVCode);
            if (localResVcode != assetsVCode) {
                unZip(context.getAssets().open(DEFAULT_ASSET_ZIP), DEF_RES_DIR);
                return true;
            }
        }
        return false;
    }

    /**
     * 获取assets中最新的默认资源文件的vcode
     */
    private static long getAssetResVCode(Context context) {
        // Scans the asset zip for the first entry whose name ends with skin_res_vcode.txt and
        // parses its first line as a long; a missing entry or an unparsable line leaves 0.
        long vcode = 0;
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(context.getAssets().open(DEFAULT_ASSET_ZIP));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                if (name.endsWith("skin_res_vcode.txt")) {
                    // Wrapping the zip stream reads only the bytes of the current entry.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(zip));
                    String vcodeStr = bufferedReader.readLine();
                    vcode = Long.parseLong(vcodeStr);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zip != null)
                    zip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return vcode;
    }

    /**
     * 获取本地默认包的vcode
     */
    private static long getDefaultResVCode(Context context) {
        // Reads the first line of res/skin_res_vcode.txt inside the default directory; a missing
        // file or a non-numeric line yields 0.
        long vcode = 0;
        File vcodeFile = new File(getDefResDir(context), "/res/skin_res_vcode.txt");
        if (!vcodeFile.exists()) {
            return vcode;
        }
        try {
            FileReader fileReader = new FileReader(vcodeFile);
            BufferedReader reader = new BufferedReader(fileReader);
            String vcodeStr = reader.readLine();
            vcode = Long.parseLong(vcodeStr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return vcode;
    }

    /**
     * @param override 为true时删除本地资源并重新解压
     */
    public static void update(Context context, boolean override) throws IOException {
        // The default copy is refreshed first so that a changed asset zip forces override, and the
        // active copy is rebuilt against the new assets too.
        if (initDefaultRes(context)) {
            Log.d(TAG, "assets changed, force update");
            override = true;
        }
        File dir = new File(getResDir(context));
        // With override, the active directory is deleted and re-extracted, from the server zip
        // when it exists in the files dir and from the asset zip otherwise. Without override, an
        // existing active directory is kept as is.
        if (override) {
            if (dir.exists()) {
                deleteDir(dir);
            }
            File serverZip = getServerResZipFile(context);
            InputStream inputStream = null;
            if (serverZip.exists()) {
                inputStream = new FileInputStream(serverZip);
            } else {
                inputStream = context.getAssets().open(DEFAULT_ASSET_ZIP);
            }

            unZip(inputStream, RES_DIR);
        } else {
            if (!dir.exists()) {
                unZip(context.getAssets().open(DEFAULT_ASSET_ZIP), RES_DIR);
            }
        }
        // The maps are reloaded after either branch, so both directories are read in their final
        // state.
        updateLanguage(context);
    }

    private static File getServerResZipFile(Context context) {
        return new File(context.getFilesDir(), SERVER_RES_ZIP);
    }

    /**
     * Computed lazily and cached; once set, a later context does not change the path.
     */
    private static String getDefResDir(Context context) {
        if (DEF_RES_DIR == null)
            DEF_RES_DIR = context.getFilesDir().getPath() + "/ngsdk_def";
        return DEF_RES_DIR;
    }

    private static String getResDir(Context context) {
        if (RES_DIR == null)
            RES_DIR = context.getFilesDir().getPath() + "/ngsdk";
        return RES_DIR;
    }

    /**
     * Default maps load before the active ones. A missing or malformed file only leaves its map
     * empty or partial, because the loaders catch their parse and I/O errors.
     */
    public static void updateLanguage(Context context) {
        def_strValue.clear();
        def_colorValue.clear();
        File file = new File(getDefResDir(context) + "/res/values/dcn_skin_colors.xml");
        loadColorXml(file, def_colorValue);
        file = getStringXmlFileByLocale(context, getDefResDir(context));
        loadStringXml(file, def_strValue);

        strValue.clear();
        colorValue.clear();
        file = new File(getResDir(context) + "/res/values/dcn_skin_colors.xml");
        loadColorXml(file, colorValue);
        file = getStringXmlFileByLocale(context, getResDir(context));
        loadStringXml(file, strValue);
    }

    /**
     * 根据语言得到相应的dcn_skin_strings.xml文件
     */
    private static File getStringXmlFileByLocale(Context context, String path) {
        // The values folder comes from the locale. "en" uses plain values, "zh" with country TW
        // uses values-zh-rTW, and any other zh country uses values-zh-rCN. Any other language uses
        // values-<language>, so fr_FR maps to values-fr. When that file is absent, res/values is
        // used.
        Locale locale = getLocale(context);
        Log.d(TAG, "locale = " + locale);

        String localePath = String.format("%s/res/values%s/dcn_skin_strings.xml", path,
                locale.getLanguage().equalsIgnoreCase("en") ? "" :
                        locale.getLanguage().equalsIgnoreCase("zh") ? locale.getCountry().equals("CN") ? "-zh-rCN" : locale.getCountry().equals("TW") ? "-zh-rTW" : "-zh-rCN"
                                : "-" + locale.getLanguage());

        //查看对应语言文件是否存在
        File localeFile = new File(localePath);
        if (localeFile.exists()) {
            return localeFile;
        }

        return new File(path, "/res/values/dcn_skin_strings.xml");
    }

    /**
     * 删除目录或文件
     */
    private static boolean deleteDir(File dir) {
        // Deletes children depth-first and stops at the first child that cannot be deleted,
        // returning false and leaving the rest in place; a plain file is deleted directly.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            //递归删除目录中的子目录下
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

    @SuppressLint("NewApi")
    private static Locale getLocale(Context context) {
        // On API 24 and later the first entry of the locale list is used; older versions read the
        // single locale field.
        Configuration config = context.getResources()
                .getConfiguration();
        return Build.VERSION.SDK_INT >= 24 ? config.getLocales()
                .get(0) : config.locale;
    }

    private static SkinResFileUtil getInstance() {
        return Instance;
    }


    /**
     * The active value wins unless it is missing or empty; then the default table is used, which
     * may itself return null.
     */
    public String getString(String key) {
        String value = strValue.get(key);
        if (TextUtils.isEmpty(value)) {
            LogUtil.e(TAG, "getString(" + key + ") fallback to default");
            value = def_strValue.get(key);
        }
        return value;
    }

    /**
     * The check uses containsKey, so any key present in the active table is parsed from there,
     * even if the default table also has it.
     */
    public int getColor(String key) {
        if (colorValue.containsKey(key)) {
            return Color.parseColor(colorValue.get(key));
        } else {
            LogUtil.e(TAG, "getColor(" + key + ") fallback to default");
            return Color.parseColor(def_colorValue.get(key));
        }
    }

    /**
     * Lookup order is active .png, active .9.png, default .png, default .9.png. The last candidate
     * is returned even if it does not exist, so callers test exists().
     */
    public File getDrawableFile(String fileName) {
        File file = new File(String.format("%s/res/drawable-xxhdpi/%s.png", RES_DIR, fileName));
        if (!file.exists()) {
            file = new File(String.format("%s/res/drawable-xxhdpi/%s.9.png", RES_DIR, fileName));
        }
        if (!file.exists()) {
            LogUtil.e(TAG, "getDrawableFile(" + fileName + ") fallback to default");
            file = new File(String.format("%s/res/drawable-xxhdpi/%s.png", DEF_RES_DIR, fileName));
            if (!file.exists()) {
                file = new File(String.format("%s/res/drawable-xxhdpi/%s.9.png", DEF_RES_DIR, fileName));
            }
        }
        return file;
    }

    /**
     * 将文件解析成drawable
     */
    public Drawable getDrawable(String fileName) {
        // Nine-patch files are decoded directly without the cache, and their embedded chunk
        // supplies the stretch data and padding; plain PNGs go through the cached, density-scaled
        // path.
        File file = getDrawableFile(fileName);
        if (!file.exists()) {
            return null;
        }

        if (file.getName().endsWith(".9.png")) {
            Bitmap bitmap = null;
            try {
                FileInputStream fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);
                // When the decoded PNG carries no valid nine-patch chunk, the method logs and
                // returns null instead of a plain bitmap.
                byte[] chunk = bitmap.getNinePatchChunk();
                if (NinePatch.isNinePatchChunk(chunk)) {
                    // The padding rect parsed from the chunk becomes the drawable's padding.
                    Rect rect = new NinePatchChunk().deserialize(chunk);
                    return new NinePatchDrawable(resources, bitmap, chunk, rect, null);
                } else {
                    Log.e(TAG, String.format("【%s】不是.9图片", file.getName()));
                    return null;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return new BitmapDrawable(resources, getBitmapFromFile(getDrawableFile(fileName)));
        }
    }

    /**
     * 根据文件获取Bitmap
     */
    private Bitmap getBitmapFromFile(File bitmapFile) {

        // A cache hit by path returns before the file is checked on disk.
        Bitmap b = bmCache.get(bitmapFile.getPath());
        if (b != null)
            return b;

        if (!bitmapFile.exists()) {
            Log.e("TAG", String.format("文件【%s】不存在", bitmapFile.getPath()));
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 1;
        // Files are treated as xxhdpi (480 dpi) and scaled to the device density, so a 96 px wide
        // image decodes to 64 px on a 320 dpi screen.
        options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
        options.inTargetDensity = resources.getDisplayMetrics().densityDpi;
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), options);
        bmCache.put(bitmapFile.getPath(), bitmap);
        return bitmap;
    }

    /**
     * 读取String的xml文件
     */
    private static void loadStringXml(File xmlFile, Map<String, String> values) {
        // Each string element takes its key from attribute position 0, not by attribute name. An
        // escaped \' becomes ' and a literal backslash-n becomes a newline, so the text a\nb turns
        // into two lines. A later duplicate key overwrites an earlier one. A parse error ends the
        // loop and keeps the entries already read.
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(new FileInputStream(xmlFile), "utf-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xmlPullParser.getName().equals(STRING)) {
                    String key = xmlPullParser.getAttributeValue(0);
                    String value = xmlPullParser.nextText();
                    if (value.contains("'")) {
                        value = value.replace("\\'", "'");
                    }
                    if (value.contains("\\n")){
                        value = value.replaceAll("\\\\n", "\n");
                    }
                    values.put(key, value);
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取Color的xml文件
     */
    private static void loadColorXml(File xmlFile, Map<String, String> values) {
        // Same walk as for strings, but the text is stored raw, e.g. "#FF0000", and parsed only
        // later by getColor through Color.parseColor.
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(new FileInputStream(xmlFile), "utf-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xmlPullParser.getName().equals(COLOR)) {
                    String key = xmlPullParser.getAttributeValue(0);
                    String value = xmlPullParser.nextText();
                    values.put(key, value);
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 解压zip
     *
     * @param zipFileString 最终的文件目录
     */
    private static void unZip(InputStream inputStream, String zipFileString) {
        // Entries are written beneath zipFileString and existing files are overwritten, not
        // removed first. An entry whose canonical path falls outside the target, such as "../x",
        // is skipped.
        ZipInputStream inZip = null;
        FileOutputStream out = null;
        try {
            inZip = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            String szName = "";
            String basePath = new File(zipFileString).getCanonicalPath();

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();

                if (zipEntry.isDirectory()) {
                    // strip the trailing separator
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(zipFileString + File.separator + szName);
                    if (!isInsideDir(basePath, folder)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(zipFileString + File.separator + szName);
                    if (!isInsideDir(basePath, file)) {
                        continue;
                    }
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // get the output stream of the file
                    out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[8096];
                    // read (len) bytes into buffer
                    while ((len = inZip.read(buffer)) != -1) {
                        // write (len) byte from buffer at the position 0
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (inZip != null) {
                    inZip.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A plain prefix test would accept a sibling such as "/files/ngsdk2" for base "/files/ngsdk",
     * so a match requires either the base itself or the base followed by a separator.
     */
    private static boolean isInsideDir(String basePath, File file) throws IOException {
        String path = file.getCanonicalPath();
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }

    /**
     * Reads a serialized nine-patch chunk in native byte order. A flag byte comes first, then byte
     * counts for x divs, y divs and colors, then ints. The div and color arrays are kept in
     * fields, and only the padding rect is returned.
     */
    private static class NinePatchChunk {
        public static final int NO_COLOR = 0x00000001;
        public static final int TRANSPARENT_COLOR = 0x00000000;
        private final Rect mPaddings = new Rect();
        private int[] mDivX;
        private int[] mDivY;
        private int[] mColor;

        private void readIntArray(int[] data, ByteBuffer buffer) {
            for (int i = 0, n = data.length; i < n; ++i) {
                data[i] = buffer.getInt();
            }
        }

        private void checkDivCount(int length) {
            // Div counts must be nonzero and even, e.g. 2 passes while 0 or 3 throws.
            if (length == 0 || (length & 0x01) != 0) {
                throw new RuntimeException("invalid nine-patch: " + length);
            }
        }

        public Rect deserialize(byte[] obj) {
            final ByteBuffer buffer = ByteBuffer.wrap(obj).order(ByteOrder.nativeOrder());
            // A zero first byte means there is no chunk, and the caller then receives null
            // padding.
            if (buffer.get() == 0) {
                return null;
            }
            mDivX = new int[buffer.get()];
            mDivY = new int[buffer.get()];
            mColor = new int[buffer.get()];
            checkDivCount(mDivX.length);
            checkDivCount(mDivY.length);
            // The two ints before the padding and the one after it are read only to advance the
            // buffer.
            buffer.getInt();
            buffer.getInt();
            // The padding is stored in the order left, right, top, bottom.
            mPaddings.left = buffer.getInt();
            mPaddings.right = buffer.getInt();
            mPaddings.top = buffer.getInt();
            mPaddings.bottom = buffer.getInt();
            buffer.getInt();
            readIntArray(mDivX, buffer);
            readIntArray(mDivY, buffer);
            readIntArray(mColor, buffer);
            return mPaddings;
        }
    }


    /**
     * 获取验证码按钮可用状态的圆角边框
     */
    public static Drawable dcn_get_ver_code_enable_shape() {
        // Builds an outline with a 5 dp radius on all four corners, given as eight values (an x
        // and a y per corner), and a 1 dp stroke in the enabled color; init must have run first.
        float rectaQ = Util.dip2px(getInstance().context, 5);
        float[] outerRectaQ = new float[]{rectaQ, rectaQ,
                rectaQ, rectaQ, rectaQ, rectaQ, rectaQ, rectaQ};
        RoundRectShape roundShape = new RoundRectShape(outerRectaQ, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundShape);
        Paint paint = drawable.getPaint();
        paint.setColor(getInstance().getColor("dcn_common_dialog_get_vercode_enable"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Util.dip2px(getInstance().context, 1));
        return drawable;
    }

    /**
     * 获取验证码按钮不可用状态的圆角边框
     */
    public static Drawable dcn_get_ver_code_disable_shape() {
        // Same shape as the enabled variant, using the disabled color key.
        float rectaQ = Util.dip2px(getInstance().context, 5);
        float[] outerRectaQ = new float[]{rectaQ, rectaQ,
                rectaQ, rectaQ, rectaQ, rectaQ, rectaQ, rectaQ};
        RoundRectShape roundShape = new RoundRectShape(outerRectaQ, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundShape);
        Paint paint = drawable.getPaint();
        paint.setColor(getInstance().getColor("dcn_common_dialog_get_vercode_disable"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Util.dip2px(getInstance().context, 1));
        return drawable;
    }

    /**
     * 会员中心的分隔线背景
     */
    public static Drawable dcn_membercenter_dash_line() {
        // A solid line (dash width 0) 2 px wide, drawn in the line color at alpha 125.
        GradientDrawable drawable = new GradientDrawable();
        // 设置为线条
        drawable.setShape(GradientDrawable.LINE);
        drawable.setStroke(2, setAlphaComponent(getInstance().getColor("dcn_membercenter_line"), 125), 0f, 0.0f);
        return drawable;
    }

    /**
     * 切换其他方式的圆角填充背景
     */
    public static Drawable dcn_show_other_switch_type_shape() {
        // A filled rounded rectangle with a 3 dp corner radius and no stroke.
        float rectaQ = Util.dip2px(getInstance().context, 3);
        float[] outerRectaQ = new float[]{rectaQ, rectaQ,
                rectaQ, rectaQ, rectaQ, rectaQ, rectaQ, rectaQ};
        RoundRectShape roundShape = new RoundRectShape(outerRectaQ, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundShape);
        Paint paint = drawable.getPaint();
        paint.setColor(getInstance().getColor("dcn_membercenter_register_account"));
        paint.setStyle(Paint.Style.FILL);
        return drawable;
    }

    /**
     * 自定义背景
     */
    public static Drawable dcn_dialog_edittext_line() {
        // A 1 px line in the edit-text line color.
        GradientDrawable drawable = new GradientDrawable();
        // 设置为线条
        drawable.setShape(GradientDrawable.LINE);
        drawable.setStroke(1, getInstance().getColor("dcn_common_dialog_edittext_line"));
        return drawable;
    }

    /**
     * Replaces the top 8 bits with alpha, so 0xFF336699 with 125 gives 0x7D336699; an alpha
     * outside 0 to 255 returns the color unchanged.
     */
    public static int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255)
            return color;
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
