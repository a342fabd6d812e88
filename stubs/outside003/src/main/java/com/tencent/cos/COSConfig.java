// Stand-in for the legacy Tencent COS v4 SDK (com.tencent.cos.COSConfig). The API base is
// https://<endpoint host>; the app's manifest meta-data "cos_v4_base_url" replaces it (runs and tests
// point it at a local stand-in server).
package com.tencent.cos;

import com.tencent.cos.common.COSEndPoint;

public class COSConfig {
    private COSEndPoint endPoint = COSEndPoint.COS_SH;

    public void setEndPoint(COSEndPoint endPoint) {
        this.endPoint = endPoint;
    }

    public COSEndPoint getEndPoint() {
        return endPoint;
    }

    public String getBaseUrl(android.content.Context context) {
        String override = null;
        try {
            android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            override = meta == null ? null : meta.getString("cos_v4_base_url");
        } catch (Exception ignored) {
        }
        return override != null && !override.isEmpty() ? override : "https://" + endPoint.getHost();
    }
}
