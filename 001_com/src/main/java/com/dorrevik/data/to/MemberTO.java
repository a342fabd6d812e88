/*
 * Holds one member's account, profile and standing data. Gson fills it from JSON through the
 * @SerializedName keys, and it is handed between Android components as a Parcelable. writeToParcel
 * writes the fields one after another in a fixed sequence of types, and the Parcel constructor
 * reads them back in exactly that sequence. CREATOR wraps that constructor for the framework. Both
 * booleans travel as single bytes, and any string field may be null on either side.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MemberTO implements Parcelable {

	/**
	 * Gson matches JSON keys by these annotation values, not by field names. A field can be
	 * renamed freely, but changing a key changes what is read from or written to JSON.
	 */
	@SerializedName("id")
	private long memberId;

	@SerializedName("username")
	private String username;

	@SerializedName("password")
	private String password;

	@SerializedName("banType")
	private int banType;

	@SerializedName("nickname")
	private String nickname;

	@SerializedName("realName")
	private String realName;

	/**
	 * The JSON key here is num, which differs from the field name accountNum; the same holds for
	 * desc, loginCnt, accessCnt and favPCGame.
	 */
	@SerializedName("num")
	private String accountNum;

	@SerializedName("registerDate")
	private long registerDate;

	@SerializedName("primaryEmail")
	private String primaryEmail;

	@SerializedName("occupation")
	private String occupation;

	@SerializedName("gender")
	private String gender;

	@SerializedName("blood")
	private String blood;

	@SerializedName("birthday")
	private long birthday;

	@SerializedName("height")
	private int height;

	@SerializedName("weight")
	private int weight;

	@SerializedName("district")
	private String district;

	@SerializedName("eduLevel")
	private int eduLevel;

	@SerializedName("school")
	private String school;

	@SerializedName("hobby")
	private String hobby;

	@SerializedName("favFood")
	private String favFood;

	@SerializedName("favBook")
	private String favBook;

	@SerializedName("favPCGame")
	private String favPcGame;

	@SerializedName("favStar")
	private String favStar;

	@SerializedName("telephone")
	private String telephone;

	@SerializedName("qq")
	private String qq;

	@SerializedName("desc")
	private String description;

	@SerializedName("address")
	private String address;

	@SerializedName("netgameChannelId")
	private int netgameChannelId;

	@SerializedName("pwdQuestion")
	private String pwdQuestion;

	@SerializedName("pwdAnswer")
	private String pwdAnswer;

	@SerializedName("recommendMid")
	private String recommendMid;

	@SerializedName("hometown")
	private String hometown;

	/**
	 * secret and banned are the only booleans, and each becomes one byte in the Parcel.
	 */
	@SerializedName("secret")
	private boolean secret;

	@SerializedName("secondaryPassword")
	private String secondaryPassword;

	@SerializedName("lastLogin")
	private long lastLogin;

	@SerializedName("loginCnt")
	private int loginCount;

	@SerializedName("accessCnt")
	private int accessCount;

	@SerializedName("mood")
	private int mood;

	@SerializedName("moodDesc")
	private String moodDesc;

	@SerializedName("avatar")
	private String avatar;

	@SerializedName("quote")
	private String quote;

	@SerializedName("lastIp")
	private String lastIp;

	@SerializedName("areaId")
	private int areaId;

	@SerializedName("memberIdentificationType")
	private String memberIdentificationType;

	@SerializedName("role")
	private int role;

	@SerializedName("level")
	private int level;

	@SerializedName("levelName")
	private String levelName;

	/**
	 * point and attraction are floats, so they go through writeFloat and readFloat, and the paired
	 * calls in both methods must keep matching types.
	 */
	@SerializedName("point")
	private float point;

	@SerializedName("attraction")
	private float attraction;

	@SerializedName("ranking")
	private int ranking;

	@SerializedName("money")
	private int money;

	@SerializedName("reputation")
	private int reputation;

	@SerializedName("securityNum")
	private String securityNum;

	@SerializedName("encryptKey")
	private String encryptKey;

	@SerializedName("chineseName")
	private String chineseName;

	@SerializedName("idCard")
	private String idCard;

	@SerializedName("banned")
	private boolean banned;

	@SerializedName("createdByInfo")
	private String createdByInfo;

	/**
	 * Returns 0 because no field holds a file descriptor, the only content flag Parcelable
	 * defines.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A Parcel stores values without names, so this sequence is the format, and the Parcel
	 * constructor must read the same types in the same order. For example, inserting one
	 * writeString after username would make the constructor take that value as password and shift
	 * every later field by one slot.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(this.memberId);
		out.writeString(this.username);
		out.writeString(this.password);
		out.writeInt(this.banType);
		out.writeString(this.nickname);
		out.writeString(this.realName);
		out.writeString(this.accountNum);
		out.writeLong(this.registerDate);
		out.writeString(this.primaryEmail);
		out.writeString(this.occupation);
		out.writeString(this.gender);
		out.writeString(this.blood);
		out.writeLong(this.birthday);
		out.writeInt(this.height);
		out.writeInt(this.weight);
		out.writeString(this.district);
		out.writeInt(this.eduLevel);
		out.writeString(this.school);
		out.writeString(this.hobby);
		out.writeString(this.favFood);
		out.writeString(this.favBook);
		out.writeString(this.favPcGame);
		out.writeString(this.favStar);
		out.writeString(this.telephone);
		out.writeString(this.qq);
		out.writeString(this.description);
		out.writeString(this.address);
		out.writeInt(this.netgameChannelId);
		out.writeString(this.pwdQuestion);
		out.writeString(this.pwdAnswer);
		out.writeString(this.recommendMid);
		out.writeString(this.hometown);
		// Stores true as 1 and false as 0; the constructor turns any non-zero byte back into true.
		out.writeByte(this.secret ? (byte) 1 : (byte) 0);
		out.writeString(this.secondaryPassword);
		out.writeLong(this.lastLogin);
		out.writeInt(this.loginCount);
		out.writeInt(this.accessCount);
		out.writeInt(this.mood);
		out.writeString(this.moodDesc);
		out.writeString(this.avatar);
		out.writeString(this.quote);
		out.writeString(this.lastIp);
		out.writeInt(this.areaId);
		out.writeString(this.memberIdentificationType);
		out.writeInt(this.role);
		out.writeInt(this.level);
		out.writeString(this.levelName);
		out.writeFloat(this.point);
		out.writeFloat(this.attraction);
		out.writeInt(this.ranking);
		out.writeInt(this.money);
		out.writeInt(this.reputation);
		out.writeString(this.securityNum);
		out.writeString(this.encryptKey);
		out.writeString(this.chineseName);
		out.writeString(this.idCard);
		out.writeByte(this.banned ? (byte) 1 : (byte) 0);
		out.writeString(this.createdByInfo);
	}

	/**
	 * Gson can use this no-argument constructor when building instances from JSON. Any key missing
	 * from the JSON leaves its field at the Java default of 0, false or null.
	 */
	public MemberTO() {
	}

	/**
	 * Rebuilds a member from a Parcel written by writeToParcel, and each read advances the
	 * Parcel's position by one value. Adding a field means adding its write and its read at the
	 * same spot in both methods.
	 */
	protected MemberTO(Parcel in) {
		this.memberId = in.readLong();
		this.username = in.readString();
		this.password = in.readString();
		this.banType = in.readInt();
		this.nickname = in.readString();
		this.realName = in.readString();
		this.accountNum = in.readString();
		this.registerDate = in.readLong();
		this.primaryEmail = in.readString();
		this.occupation = in.readString();
		this.gender = in.readString();
		this.blood = in.readString();
		this.birthday = in.readLong();
		this.height = in.readInt();
		this.weight = in.readInt();
		this.district = in.readString();
		this.eduLevel = in.readInt();
		this.school = in.readString();
		this.hobby = in.readString();
		this.favFood = in.readString();
		this.favBook = in.readString();
		this.favPcGame = in.readString();
		this.favStar = in.readString();
		this.telephone = in.readString();
		this.qq = in.readString();
		this.description = in.readString();
		this.address = in.readString();
		this.netgameChannelId = in.readInt();
		this.pwdQuestion = in.readString();
		this.pwdAnswer = in.readString();
		this.recommendMid = in.readString();
		this.hometown = in.readString();
		this.secret = in.readByte() != 0;
		this.secondaryPassword = in.readString();
		this.lastLogin = in.readLong();
		this.loginCount = in.readInt();
		this.accessCount = in.readInt();
		this.mood = in.readInt();
		this.moodDesc = in.readString();
		this.avatar = in.readString();
		this.quote = in.readString();
		this.lastIp = in.readString();
		this.areaId = in.readInt();
		this.memberIdentificationType = in.readString();
		this.role = in.readInt();
		this.level = in.readInt();
		this.levelName = in.readString();
		this.point = in.readFloat();
		this.attraction = in.readFloat();
		this.ranking = in.readInt();
		this.money = in.readInt();
		this.reputation = in.readInt();
		this.securityNum = in.readString();
		this.encryptKey = in.readString();
		this.chineseName = in.readString();
		this.idCard = in.readString();
		this.banned = in.readByte() != 0;
		this.createdByInfo = in.readString();
	}

	/**
	 * The framework looks up this public static field named CREATOR to rebuild MemberTO objects
	 * and arrays when unparcelling.
	 */
	public static final Parcelable.Creator<MemberTO> CREATOR = new Parcelable.Creator<MemberTO>() {
		public MemberTO createFromParcel(Parcel source) {
			return new MemberTO(source);
		}

		// Returns an array of the requested size whose slots start as null.
		public MemberTO[] newArray(int size) {
			return new MemberTO[size];
		}
	};
}
