/*
 * Holds the client start-up configuration. Gson fills it from JSON through the @SerializedName
 * keys, and Android then passes it between components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the BaseTO part first, then every field in one fixed order, and
 * CREATOR rebuilds instances through that constructor. Nested objects go through their own
 * Parcelable types, and list elements are rebuilt by each element type's CREATOR. Several getters
 * read through the frequency and registration-limit objects and return fixed defaults when those
 * are missing.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("serial")
public class InitInfoTO extends BaseTO {
	@SerializedName("advs")
	private List<AdvTO> advs;
	@SerializedName("third_logins")
	private List<ThirdLoginTO> thirdLogins;
	@SerializedName("third_regists")
	private List<ThirdRegistTO> thirdRegists;
	/**
	 * The frequency settings arrive under the key msg_loop_action; getFqcyMsg, getFqcyAnn and
	 * getFqcyUrl read through this object rather than exposing its fields directly.
	 */
	@SerializedName("msg_loop_action")
	private FqcyTO fqcy;
	/**
	 * Registration limits come under reg_limit; the username, password and Chinese-character
	 * getters fall back to fixed numbers when this is null.
	 */
	@SerializedName("reg_limit")
	private RegistLimitTO registLimit;
	@SerializedName("bg_pics")
	private BgImageTo bgPics;
	@SerializedName("msg_types")
	private List<MsgTypeTo> msgTypes;
	@SerializedName("gc_url")
	private String gcUrl;
	@SerializedName("gc_md5")
	private String gcMd5;
	/**
	 * Kept as a String exactly as received; a caller that needs a number must parse it.
	 */
	@SerializedName("gc_file_size")
	private String gcFileSize;
	@SerializedName("download_url")
	private String downloadUrl;
	/**
	 * Filled from the key is_real_info, so renaming the field does not change the JSON mapping;
	 * only the annotation does.
	 */
	@SerializedName("is_real_info")
	private int isNeedCertification;

	@SerializedName("reportUrls")
	private String reportUrls;
	@SerializedName("netCheckUrl")
	private String netCheckUrl;
	/** VIP权益最新的更新时间戳 */
	@SerializedName("vipPrivilegeUpdateTime")
	private long vipPrivilegeUpdateTime;
	/** 拆分so文件的下载地址 */
	@SerializedName("so_url")
	private String soUrl;
	/** 拆分so文件的校验码 */
	@SerializedName("so_md5")
	private String soMd5;
	/** 简单服的配置信息 */
	@SerializedName("simple_config")
	private ReservedServerTO reservedServer;
	/** 升级信息 */
	@SerializedName("gameUpdateInfo")
	private UpgradeTO upgradeTO;
	/** 公告列表 */
	@SerializedName("announcementList")
	private List<MessageTO> announcementList;
	/** 无效的 imei */
	@SerializedName("invalid_imei")
	private String invalidImei;
	/** 包签名是否有效 */
	@SerializedName("pkg_sig_valid")
	private int pkgSigValid;
	/** 是否是测试渠道包 */
	@SerializedName("is_test_apk")
	private int isTestApk;
	/** xposed包名列表 */
	@SerializedName("xposed_pkgNames")
	private String xposedPkgs;
	/** 用户协议地址 */
	@SerializedName("user_agmt_url")
	private String userProtocolUrl;
	/** 客服中心地址 */
	@SerializedName("kf_center_url")
	private String kfCenterUrl;
	/** 用户保密协议地址 */
	@SerializedName("user_secret_url")
	private String userSecretUrl;
	@SerializedName("edk")
	private int edk;

	@SerializedName("syg_pkg_info")
	private SygPkgInfo sygPkgInfo;

	/**
	 * Filled from is_mailiang_channel and kept as an int.
	 */
	@SerializedName("is_mailiang_channel")
	private int sygMLChannel;

	@SerializedName("sov")
	private String sov;

	public ReservedServerTO getReservedServer() {
		return reservedServer;
	}

	public void setReservedServer(ReservedServerTO reservedServer) {
		this.reservedServer = reservedServer;
	}

	public UpgradeTO getUpgradeTO() {
		return upgradeTO;
	}

	public void setUpgradeTO(UpgradeTO upgradeTO) {
		this.upgradeTO = upgradeTO;
	}

	public List<MessageTO> getAnnouncementList() {
		return announcementList;
	}

	public void setAnnouncementList(List<MessageTO> announcementList) {
		this.announcementList = announcementList;
	}

	public InitInfoTO() {
	}

	public String getSov() {
		return sov;
	}

	public void setSov(String sov) {
		this.sov = sov;
	}

	public int getPkgSigValid() {
		return pkgSigValid;
	}

	public void setPkgSigValid(int pkgSigValid) {
		this.pkgSigValid = pkgSigValid;
	}

	/**
	 * Returns 1 when no frequency object was received, otherwise the value it carries; getFqcyAnn
	 * uses the same fallback.
	 */
	public int getFqcyMsg() {
		return fqcy == null ? 1 : fqcy.getFqcyMsg();
	}

	public int getFqcyAnn() {
		return fqcy == null ? 1 : fqcy.getFqcyAnn();
	}

	/**
	 * Unlike the two int getters, this yields null when fqcy is missing, so callers must
	 * null-check the URL.
	 */
	public String getFqcyUrl() {
		return fqcy == null ? null : fqcy.getFqcyUrl();
	}

	/**
	 * Defaults when reg_limit is absent are username min 10 and max 10, password min 6 and max 10.
	 * When registLimit is present, all four values come from it.
	 */
	public int getUsernameMin() {
		return registLimit == null ? 10 : registLimit.getUsernameMin();
	}

	public int getUsernameMax() {
		return registLimit == null ? 10 : registLimit.getUsernameMax();
	}

	public int getPasswordMin() {
		return registLimit == null ? 6 : registLimit.getPasswordMin();
	}

	public int getPasswordMax() {
		return registLimit == null ? 10 : registLimit.getPasswordMax();
	}

	/**
	 * Turns the boolean into an int: a null registLimit or false gives 0, and true gives 1.
	 */
	public int getAllowChinese() {
		return registLimit == null || !registLimit.getAllowChinese() ? 0 : 1;
	}

	public List<AdvTO> getAdvs() {
		return advs;
	}

	public void setAdvs(List<AdvTO> advs) {
		this.advs = advs;
	}

	public List<ThirdLoginTO> getThirdLogins() {
		return thirdLogins;
	}

	public void setThirdLogins(List<ThirdLoginTO> thirdLogins) {
		this.thirdLogins = thirdLogins;
	}

	public List<ThirdRegistTO> getThirdRegists() {
		return thirdRegists;
	}

	public void setThirdRegists(List<ThirdRegistTO> thirdRegists) {
		this.thirdRegists = thirdRegists;
	}

	public FqcyTO getFqcy() {
		return fqcy;
	}

	public void setFqcy(FqcyTO fqcy) {
		this.fqcy = fqcy;
	}

	public RegistLimitTO getRegistLimit() {
		return registLimit;
	}

	public void setRegistLimit(RegistLimitTO registLimit) {
		this.registLimit = registLimit;
	}

	public BgImageTo getBgPics() {
		return bgPics;
	}

	public void setBgPics(BgImageTo bgPics) {
		this.bgPics = bgPics;
	}

	public List<MsgTypeTo> getMsgTypes() {
		return msgTypes;
	}

	public void setMsgTypes(List<MsgTypeTo> msgTypes) {
		this.msgTypes = msgTypes;
	}

	public String getGcUrl() {
		return gcUrl;
	}

	public void setGcUrl(String gcUrl) {
		this.gcUrl = gcUrl;
	}

	public String getGcMd5() {
		return gcMd5;
	}

	public void setGcMd5(String gcMd5) {
		this.gcMd5 = gcMd5;
	}

	public String getGcFileSize() {
		return gcFileSize;
	}

	public void setGcFileSize(String gcFileSize) {
		this.gcFileSize = gcFileSize;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getIsNeedCertification() {
		return isNeedCertification;
	}

	public void setIsNeedCertification(int isNeedCertification) {
		this.isNeedCertification = isNeedCertification;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor exactly. A new
	 * field must go at the same position in both, or every later value is read from the wrong
	 * bytes. super goes first because the constructor reads BaseTO's part first.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.sov);
		dest.writeInt(this.pkgSigValid);
		// writeParcelable accepts null and records the concrete class name, which is why the
		// reader passes each nested type's class loader.
		dest.writeParcelable(this.fqcy, flags);
		dest.writeParcelable(this.registLimit, flags);
		// writeTypedList stores a null list as -1, and createTypedArrayList turns that back into
		// null, so a missing list stays null after the round trip.
		dest.writeTypedList(this.advs);
		dest.writeTypedList(this.thirdLogins);
		dest.writeTypedList(this.thirdRegists);
		dest.writeParcelable(this.bgPics, flags);
		dest.writeTypedList(this.msgTypes);
		dest.writeString(this.gcUrl);
		dest.writeString(this.gcMd5);
		dest.writeString(this.gcFileSize);
		dest.writeString(this.downloadUrl);
		dest.writeInt(this.isNeedCertification);
		dest.writeString(this.netCheckUrl);
		dest.writeString(this.reportUrls);
		dest.writeLong(this.vipPrivilegeUpdateTime);
		dest.writeString(this.soUrl);
		dest.writeString(this.soMd5);
		dest.writeParcelable(this.reservedServer, flags);
		dest.writeParcelable(this.upgradeTO, flags);
		dest.writeTypedList(this.announcementList);
		dest.writeString(this.invalidImei);
		dest.writeInt(this.isTestApk);
		dest.writeString(this.userProtocolUrl);
		dest.writeString(this.kfCenterUrl);
		dest.writeString(this.userSecretUrl);
		dest.writeString(this.xposedPkgs);
		dest.writeInt(this.edk);
		dest.writeParcelable(this.sygPkgInfo, flags);
		dest.writeInt(this.sygMLChannel);
	}

	/**
	 * Reads back in exactly the sequence writeToParcel wrote, starting with the BaseTO part
	 * through super(in).
	 */
	protected InitInfoTO(Parcel in) {
		super(in);
		this.sov = in.readString();
		this.pkgSigValid = in.readInt();
		this.fqcy = in.readParcelable(FqcyTO.class.getClassLoader());
		this.registLimit = in.readParcelable(RegistLimitTO.class.getClassLoader());
		// Each list is rebuilt with its element type's CREATOR, so AdvTO, MessageTO and the other
		// element classes must expose one.
		this.advs = in.createTypedArrayList(AdvTO.CREATOR);
		this.thirdLogins = in.createTypedArrayList(ThirdLoginTO.CREATOR);
		this.thirdRegists = in.createTypedArrayList(ThirdRegistTO.CREATOR);
		this.bgPics = in.readParcelable(BgImageTo.class.getClassLoader());
		this.msgTypes = in.createTypedArrayList(MsgTypeTo.CREATOR);
		this.gcUrl = in.readString();
		this.gcMd5 = in.readString();
		this.gcFileSize = in.readString();
		this.downloadUrl = in.readString();
		this.isNeedCertification = in.readInt();
		this.netCheckUrl = in.readString();
		this.reportUrls = in.readString();
		this.vipPrivilegeUpdateTime = in.readLong();
		this.soUrl = in.readString();
		this.soMd5 = in.readString();
		this.reservedServer = in.readParcelable(ReservedServerTO.class.getClassLoader());
		this.upgradeTO = in.readParcelable(UpgradeTO.class.getClassLoader());
		this.announcementList = in.createTypedArrayList(MessageTO.CREATOR);
		this.invalidImei = in.readString();
		this.isTestApk = in.readInt();
		this.userProtocolUrl = in.readString();
		this.kfCenterUrl = in.readString();
		this.userSecretUrl = in.readString();
		this.xposedPkgs = in.readString();
		this.edk = in.readInt();
		this.sygPkgInfo = in.readParcelable(SygPkgInfo.class.getClassLoader());
		this.sygMLChannel = in.readInt();
	}

	/**
	 * Android uses this to rebuild instances; newArray only allocates an empty array of the
	 * requested size.
	 */
	public static final Parcelable.Creator<InitInfoTO> CREATOR = new Parcelable.Creator<InitInfoTO>() {
		@Override
		public InitInfoTO createFromParcel(Parcel source) {
			return new InitInfoTO(source);
		}
 
		@Override
		public InitInfoTO[] newArray(int size) {
			return new InitInfoTO[size];
		}
	};

	/**
	 * 0 means no file descriptors are among the parcelled contents.
	 */
	@Override
	public int describeContents() {
		return 0;
	}


	public String getNetCheckUrl() {
		return netCheckUrl;
	}

	public void setNetCheckUrl(String netCheckUrl) {
		this.netCheckUrl = netCheckUrl;
	}

	public String getReportUrls() {
		return reportUrls;
	}

	public void setReportUrls(String reportUrls) {
		this.reportUrls = reportUrls;
	}

	public long getVipPrivilegeUpdateTime() {
		return vipPrivilegeUpdateTime;
	}

	public void setVipPrivilegeUpdateTime(long vipPrivilegeUpdateTime) {
		this.vipPrivilegeUpdateTime = vipPrivilegeUpdateTime;
	}

	public String getSoUrl() {
		return soUrl;
	}

	public void setSoUrl(String soUrl) {
		this.soUrl = soUrl;
	}

	public String getSoMd5() {
		return soMd5;
	}

	public void setSoMd5(String soMd5) {
		this.soMd5 = soMd5;
	}

	public String getInvalidImei() {
		return invalidImei;
	}

	public void setInvalidImei(String invalidImei) {
		this.invalidImei = invalidImei;
	}

	public int getIsTestApk() {
		return isTestApk;
	}

	public void setIsTestApk(int isTestApk) {
		this.isTestApk = isTestApk;
	}

	public String getXposedPkgs() {
		return xposedPkgs;
	}

	public void setXposedPkgs(String xposedPkgs) {
		this.xposedPkgs = xposedPkgs;
	}

	public String getUserProtocolUrl() {
		return userProtocolUrl;
	}

	public void setUserProtocolUrl(String userProtocolUrl) {
		this.userProtocolUrl = userProtocolUrl;
	}

	public String getKfCenterUrl() {
		return kfCenterUrl;
	}

	public void setKfCenterUrl(String kfCenterUrl) {
		this.kfCenterUrl = kfCenterUrl;
	}

	public String getUserSecretUrl() {
		return userSecretUrl;
	}

	public void setUserSecretUrl(String userSecretUrl) {
		this.userSecretUrl = userSecretUrl;
	}

	public int getEdk() {
		return edk;
	}

	public void setEdk(int edk) {
		this.edk = edk;
	}

	public int getSygMLChannel() {
		return sygMLChannel;
	}

	public void setSygMLChannel(int sygMLChannel) {
		this.sygMLChannel = sygMLChannel;
	}

	public SygPkgInfo getSygPkgInfo() {
		return sygPkgInfo;
	}

	public void setSygPkgInfo(SygPkgInfo sygPkgInfo) {
		this.sygPkgInfo = sygPkgInfo;
	}
}
