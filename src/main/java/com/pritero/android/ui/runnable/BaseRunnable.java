/*
 * Turns the result codes in a server's JSON reply into messages for the UI. Each construction
 * rebuilds two shared static tables: one maps a server code to a local RESULT_* value, and the
 * other maps it to an Android string resource id. checkError reads the "code", "list" and
 * "codestr" fields and looks the code up in those tables. It then applies special handling for
 * codes 8012 and 1011 and posts at most one Message on myHandler. The handler passes each message
 * to mIRefreshUIContainer.refreshUI, so that field must be set before a posted message is handled.
 * checkError returns false only when the reply's code converts to 0; it returns true in every
 * other case, including a null reply.
 */
package com.pritero.android.ui.runnable;

import android.os.Handler;
import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Defines the number space that receivers of Message.what switch on. Values 0 to 168 and 999 come
 * from the RESULT_* constants. Codes found only in mErrorString arrive as the raw server number,
 * which is 1831 or above in these tables, so it cannot collide with a constant.
 */
public class BaseRunnable {

	
	/**
	 * RESULT_FAIL is also what an unrecognised code without codestr becomes, through the 4444
	 * entry in mErrorAry.
	 */
	public static final int RESULT_FAIL  = 0;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_VERSION_NEWS = 2;

	/**
	 * These are the local result codes handed to the UI in Message.what; mErrorAry decides which
	 * server code maps to which. Up to RESULT_ERROR_37, each value is the number in its name plus
	 * 3; for example, RESULT_ERROR_8 is 11 and RESULT_ERROR_37 is 40.
	 */
	public static final int RESULT_ERROR_0 = 3;
	public static final int RESULT_ERROR_1 = 4;
	public static final int RESULT_ERROR_2 = 5;
	public static final int RESULT_ERROR_3 = 6;
	public static final int RESULT_ERROR_4 = 7;
	public static final int RESULT_ERROR_5 = 8;
	public static final int RESULT_ERROR_6 = 9;
	public static final int RESULT_ERROR_7 = 10;
	public static final int RESULT_ERROR_8 = 11;
	public static final int RESULT_ERROR_9 = 12;
	public static final int RESULT_ERROR_10 = 13;
	public static final int RESULT_ERROR_11 = 14;
	public static final int RESULT_ERROR_12 = 15;
	public static final int RESULT_ERROR_13 = 16;
	public static final int RESULT_ERROR_14 = 17;
	public static final int RESULT_ERROR_15 = 18;
	public static final int RESULT_ERROR_16 = 19;
	public static final int RESULT_ERROR_17 = 20;
	public static final int RESULT_ERROR_18 = 21;
	public static final int RESULT_ERROR_19 = 22;
	public static final int RESULT_ERROR_20 = 23;
	public static final int RESULT_ERROR_21 = 24;
	public static final int RESULT_ERROR_22 = 25;
	public static final int RESULT_ERROR_23 = 26;
	public static final int RESULT_ERROR_24 = 27;
	public static final int RESULT_ERROR_25 = 28;
	public static final int RESULT_ERROR_26 = 29;
	public static final int RESULT_ERROR_27 = 30;
	public static final int RESULT_ERROR_28 = 31;
	public static final int RESULT_ERROR_29 = 32;
	public static final int RESULT_ERROR_30 = 33;
	public static final int RESULT_ERROR_31 = 34;
	public static final int RESULT_ERROR_32 = 35;
	public static final int RESULT_ERROR_33 = 36;
	public static final int RESULT_ERROR_34 = 37;
	public static final int RESULT_ERROR_35 = 38;
	public static final int RESULT_ERROR_36 = 39;
	public static final int RESULT_ERROR_37 = 40;
	/**
	 * From here on, the number in the name equals the value. No constants are named
	 * RESULT_ERROR_38 to RESULT_ERROR_40.
	 */
	public static final int RESULT_ERROR_41 = 41;
	public static final int RESULT_ERROR_42 = 42;
	public static final int RESULT_ERROR_43 = 43;
	public static final int RESULT_ERROR_44 = 44;
	public static final int RESULT_ERROR_45 = 45;
	public static final int RESULT_ERROR_46 = 46;
	public static final int RESULT_ERROR_47 = 47;
	public static final int RESULT_ERROR_48 = 48;
	public static final int RESULT_ERROR_49 = 49;
	public static final int RESULT_ERROR_50 = 50;
	public static final int RESULT_ERROR_51 = 51;
	public static final int RESULT_ERROR_52 = 52;
	public static final int RESULT_ERROR_53 = 53;
	public static final int RESULT_ERROR_54 = 54;
	public static final int RESULT_ERROR_55 = 55;
	public static final int RESULT_ERROR_56 = 56;
	public static final int RESULT_ERROR_57 = 57;
	public static final int RESULT_ERROR_58 = 58;
	public static final int RESULT_ERROR_59 = 59;
	public static final int RESULT_ERROR_60 = 60;
	public static final int RESULT_ERROR_61 = 61;
	public static final int RESULT_ERROR_62 = 62;
	public static final int RESULT_ERROR_63 = 63;
	public static final int RESULT_ERROR_64 = 64;
	public static final int RESULT_ERROR_65 = 65;
	public static final int RESULT_ERROR_66 = 66;
	public static final int RESULT_ERROR_67 = 67;
	public static final int RESULT_ERROR_68 = 68;
	public static final int RESULT_ERROR_69 = 69;
	public static final int RESULT_ERROR_70 = 70;
	public static final int RESULT_ERROR_71 = 71;
	public static final int RESULT_ERROR_72 = 72;
	public static final int RESULT_ERROR_73 = 73;
	public static final int RESULT_ERROR_74 = 74;
	public static final int RESULT_ERROR_75 = 75;
	public static final int RESULT_ERROR_76 = 76;
	public static final int RESULT_ERROR_77 = 77;
	public static final int RESULT_ERROR_78 = 78;
	public static final int RESULT_ERROR_79 = 79;
	public static final int RESULT_ERROR_80 = 80;
	public static final int RESULT_ERROR_81 = 81;
	/**
	 * Value 82 is named IMAGE_UPLOAD_FAIL rather than RESULT_ERROR_82. No entry in mErrorAry maps
	 * to 82, so checkError never produces it from a table lookup.
	 */
	public static final int IMAGE_UPLOAD_FAIL = 82;
	public static final int RESULT_ERROR_83 = 83;
	public static final int RESULT_ERROR_84 = 84;
	public static final int RESULT_ERROR_85 = 85;
	public static final int RESULT_ERROR_86 = 86;
	public static final int RESULT_ERROR_87 = 87;
	public static final int RESULT_ERROR_88 = 88;
	public static final int RESULT_ERROR_89 = 89;
	public static final int RESULT_ERROR_90 = 90;
	public static final int RESULT_ERROR_91 = 91;
	public static final int RESULT_ERROR_92 = 92;
	public static final int RESULT_ERROR_93 = 93;
	public static final int RESULT_ERROR_94 = 94;
	public static final int RESULT_ERROR_95 = 95;
	public static final int RESULT_ERROR_96 = 96;
	public static final int RESULT_ERROR_97 = 97;
	public static final int RESULT_ERROR_98 = 98;
	public static final int RESULT_ERROR_99 = 99;
	public static final int RESULT_ERROR_100 = 100;
	public static final int RESULT_ERROR_101 = 101;
	public static final int RESULT_ERROR_102 = 102;
	public static final int RESULT_ERROR_103 = 103;
	public static final int RESULT_ERROR_104 = 104;
	public static final int RESULT_ERROR_105 = 105;
	public static final int RESULT_ERROR_106 = 106;
	public static final int RESULT_ERROR_107 = 107;
	public static final int RESULT_ERROR_108 = 108;
	public static final int RESULT_ERROR_109 = 109;
	public static final int RESULT_ERROR_110 = 110;
	public static final int RESULT_ERROR_111 = 111;
	public static final int RESULT_ERROR_112 = 112;
	public static final int RESULT_ERROR_113 = 113;
	public static final int RESULT_ERROR_114 = 114;
	public static final int RESULT_ERROR_115 = 115;
	public static final int RESULT_ERROR_116 = 116;
	public static final int RESULT_ERROR_117 = 117;
	public static final int RESULT_ERROR_118 = 118;
	public static final int RESULT_ERROR_119 = 119;
	public static final int RESULT_ERROR_120 = 120;
	public static final int RESULT_ERROR_121 = 121;
	public static final int RESULT_ERROR_122 = 122;
	public static final int RESULT_ERROR_123 = 123;
	public static final int RESULT_ERROR_124 = 124;
	public static final int RESULT_ERROR_125 = 125;
	public static final int RESULT_ERROR_126 = 126;
	public static final int RESULT_ERROR_127 = 127;
	public static final int RESULT_ERROR_128 = 128;
	public static final int RESULT_ERROR_129 = 129;
	public static final int RESULT_ERROR_130 = 130;
	public static final int RESULT_ERROR_131 = 131;
	public static final int RESULT_ERROR_132 = 132;
	public static final int RESULT_ERROR_133 = 133;
	public static final int RESULT_ERROR_134 = 134;
	public static final int RESULT_ERROR_135 = 135;
	public static final int RESULT_ERROR_136 = 136;
	public static final int RESULT_ERROR_137 = 137;
	public static final int RESULT_ERROR_138 = 138;
	public static final int RESULT_ERROR_139 = 139;
	public static final int RESULT_ERROR_140 = 140;
	public static final int RESULT_ERROR_141 = 141;
	public static final int RESULT_ERROR_142 = 142;
	public static final int RESULT_ERROR_143 = 143;
	public static final int RESULT_ERROR_144 = 144;
	public static final int RESULT_ERROR_145 = 145;
	public static final int RESULT_ERROR_146 = 146;
	public static final int RESULT_ERROR_147 = 147;
	public static final int RESULT_ERROR_148 = 148;
	public static final int RESULT_ERROR_149 = 149;
	public static final int RESULT_ERROR_150 = 150;
	public static final int RESULT_ERROR_151 = 151;
	public static final int RESULT_ERROR_152 = 152;
	public static final int RESULT_ERROR_153 = 153;
	public static final int RESULT_ERROR_154 = 154;
	public static final int RESULT_ERROR_155 = 155;
	public static final int RESULT_ERROR_156 = 156;
	public static final int RESULT_ERROR_157 = 157;
	public static final int RESULT_ERROR_158 = 158;
	public static final int RESULT_ERROR_159 = 159;
	public static final int RESULT_ERROR_160 = 160;
	public static final int RESULT_ERROR_161 = 161;
	public static final int RESULT_ERROR_162 = 162;
	public static final int RESULT_ERROR_163 = 163;
	public static final int RESULT_ERROR_164 = 164;
	public static final int RESULT_ERROR_165 = 165;
	public static final int RESULT_ERROR_166 = 166;
	public static final int RESULT_ERROR_167 = 167;
	public static final int RESULT_ERROR_168 = 168;
	
	/**
	 * Sent when a reply has neither a code nor a usable list. It is also forced for server code
	 * 1011 in checkError, where the switch writes the literal 999, so that literal and this
	 * constant must stay equal.
	 */
	public static final int RESULT_EMPTY_DATA = 999;
	
	
	/**
	 * Maps a server code to a local RESULT_* value. It is static but assigned in the constructor,
	 * so every new instance replaces the map that all instances read. Each rebuild puts the same
	 * entries, so lookups give the same answers either way.
	 */
	private static HashMap<Integer, Integer> mErrorAry; 
	/**
	 * Maps a server code to the string resource id shown to the user. Every code in mErrorAry also
	 * has an entry here. Codes present only here include 8011, 1831, 4431 to 4436, 4501 to 4505,
	 * most of 5001 to 5136, and 6000 to 6011; for those, checkError sends the raw server code as
	 * Message.what.
	 */
	private static HashMap<Integer, Integer> mErrorString;
	
	/**
	 * Receives each message that myHandler handles. This class never assigns it, so the owner must
	 * set it before a posted message is handled, or handleMessage throws a NullPointerException.
	 */
	public IRefreshUIContainer mIRefreshUIContainer;
	public String UrlEndcoudStr = "utf-8";
	public int mRequestTime = 5000;
 	
 	
	private static final String mTag = "BaseRunnable";
	
 	
	/**
	 * Fills both lookup tables. A put on a key that is already present replaces the earlier value,
	 * so the order of puts matters where a code appears twice, as 1833 does in both maps.
	 */
	public BaseRunnable(){
		
		mErrorAry = new HashMap<Integer, Integer>();
		// 4444 is the fallback key. checkError uses its RESULT_FAIL mapping for unknown codes
		// without codestr, and its string whenever obj is still null after the switch.
		mErrorAry.put(4444,  RESULT_FAIL);
		
		// Several server codes can share one local value. Here 1807 and 1302 both become
		// RESULT_ERROR_1 (value 4), and below they share the same account-or-password text.
		mErrorAry.put(1807,  RESULT_ERROR_1);
		mErrorAry.put(1302,  RESULT_ERROR_1);		
		mErrorAry.put(1001,  RESULT_ERROR_2);	
		// Entries need not follow constant order: 1003 maps to RESULT_ERROR_5 (value 8), while
		// 1011 maps to RESULT_ERROR_4 (value 7).
		mErrorAry.put(1003,  RESULT_ERROR_5);
		// This mapping for 1011 is overridden in checkError, whose switch sends 999 with the
		// empty-data string for this code instead.
		mErrorAry.put(1011,  RESULT_ERROR_4);
		mErrorAry.put(1202,  RESULT_ERROR_7);
		mErrorAry.put(1206,  RESULT_ERROR_6);
		mErrorAry.put(1402,  RESULT_ERROR_9);
		mErrorAry.put(1403,  RESULT_ERROR_10);
		
		
		mErrorAry.put(1608,  RESULT_ERROR_19);	
		mErrorAry.put(1609,  RESULT_ERROR_20);
		mErrorAry.put(1611,  RESULT_ERROR_21);	
		
		mErrorAry.put(1801,  RESULT_ERROR_11);	
		mErrorAry.put(1802,  RESULT_ERROR_12);	
		mErrorAry.put(1803,  RESULT_ERROR_13);	
		mErrorAry.put(1804,  RESULT_ERROR_14);	
		mErrorAry.put(1805,  RESULT_ERROR_15);	
		mErrorAry.put(1806,  RESULT_ERROR_16);	
		mErrorAry.put(1808,  RESULT_ERROR_17);	
		// 8012 maps to RESULT_ERROR_8, whose value 11 is the same number that the 8012 case in
		// checkError writes as a literal, so the switch leaves what unchanged.
		mErrorAry.put(8012,  RESULT_ERROR_8);	
		
		mErrorAry.put(1102,  RESULT_ERROR_22);
		mErrorAry.put(1103,  RESULT_ERROR_23);
		
		// 4430 is the only code in the 4400s with a local value; 4431 to 4436 appear only in
		// mErrorString and reach the UI as their raw numbers.
		mErrorAry.put(4430,  RESULT_ERROR_24);
		
		mErrorAry.put(3011,  RESULT_ERROR_25);
		
		mErrorAry.put(1501,  RESULT_ERROR_26);
		mErrorAry.put(1502,  RESULT_ERROR_27);
		mErrorAry.put(1503,  RESULT_ERROR_28);
		mErrorAry.put(1504,  RESULT_ERROR_29);
		
		mErrorAry.put(1304,     RESULT_ERROR_30);
		mErrorAry.put(1305,     RESULT_ERROR_31);
		mErrorAry.put(1306,     RESULT_ERROR_32);
		mErrorAry.put(1307,     RESULT_ERROR_33);
		
		mErrorAry.put(1814,     RESULT_ERROR_34);
		mErrorAry.put(1815,     RESULT_ERROR_35);
		mErrorAry.put(1816,     RESULT_ERROR_36);
		
		// Codes in the 9000s also map to small local values. For example, 9007 becomes
		// RESULT_ERROR_37 with the value 40.
		mErrorAry.put(9007,     RESULT_ERROR_37);
		
		mErrorAry.put(2201,     RESULT_ERROR_41);
		mErrorAry.put(2202,     RESULT_ERROR_42);
		mErrorAry.put(2203,     RESULT_ERROR_43);
		mErrorAry.put(2204,     RESULT_ERROR_44);
		mErrorAry.put(2205,     RESULT_ERROR_45);
		mErrorAry.put(2206,     RESULT_ERROR_46);
		
		// 9006 maps to RESULT_ERROR_47 (value 47), not to IMAGE_UPLOAD_FAIL.
		mErrorAry.put(9006,     RESULT_ERROR_47);
		
		mErrorAry.put(2800,     RESULT_ERROR_48);
		mErrorAry.put(2801,     RESULT_ERROR_49);
		
		mErrorAry.put(2600,     RESULT_ERROR_50);
		mErrorAry.put(2601,     RESULT_ERROR_51);
		mErrorAry.put(2602,     RESULT_ERROR_52);
		mErrorAry.put(2603,     RESULT_ERROR_53);
		mErrorAry.put(2604,     RESULT_ERROR_54);
		mErrorAry.put(2605,     RESULT_ERROR_55);
		
		mErrorAry.put(2500,     RESULT_ERROR_56);
		mErrorAry.put(2501,     RESULT_ERROR_57);
		mErrorAry.put(2502,     RESULT_ERROR_58);
		mErrorAry.put(2503,     RESULT_ERROR_59);
		mErrorAry.put(2504,     RESULT_ERROR_60);
		mErrorAry.put(2505,     RESULT_ERROR_61);
		
		mErrorAry.put(2400,     RESULT_ERROR_62);
		mErrorAry.put(2401,     RESULT_ERROR_63);
		mErrorAry.put(2402,     RESULT_ERROR_64);
		mErrorAry.put(2403,     RESULT_ERROR_65);
		mErrorAry.put(2404,     RESULT_ERROR_66);
		mErrorAry.put(2405,     RESULT_ERROR_67);
		mErrorAry.put(2406,     RESULT_ERROR_68);
		mErrorAry.put(2407,     RESULT_ERROR_69);
		
		mErrorAry.put(8013,     RESULT_ERROR_70);
		
		mErrorAry.put(1605,     RESULT_ERROR_71);
		mErrorAry.put(1613,     RESULT_ERROR_72);
		mErrorAry.put(1614,     RESULT_ERROR_73);
		mErrorAry.put(1615,     RESULT_ERROR_74);
		mErrorAry.put(1616,     RESULT_ERROR_75);
		mErrorAry.put(1617,	    RESULT_ERROR_76);
		mErrorAry.put(1618,	    RESULT_ERROR_77);
		mErrorAry.put(1619,	    RESULT_ERROR_78);
		
		mErrorAry.put(2200,     RESULT_ERROR_79);
		mErrorAry.put(2207,     RESULT_ERROR_80);
		mErrorAry.put(2208,     RESULT_ERROR_81);
		
		mErrorAry.put(2700,     RESULT_ERROR_83);
		mErrorAry.put(2701,     RESULT_ERROR_84);
		mErrorAry.put(2702,     RESULT_ERROR_85);
		
		mErrorAry.put(2606,     RESULT_ERROR_86);
		mErrorAry.put(2214,     RESULT_ERROR_87);
		mErrorAry.put(2215,     RESULT_ERROR_88);
		mErrorAry.put(2216,     RESULT_ERROR_89);
		mErrorAry.put(1308,     RESULT_ERROR_90);
		mErrorAry.put(1309,     RESULT_ERROR_91);
		
		
		mErrorAry.put(1620, 	 RESULT_ERROR_92);
		
		
		mErrorAry.put(1817, 	 RESULT_ERROR_93);		
		mErrorAry.put(1818, 	 RESULT_ERROR_94);
		mErrorAry.put(1819, 	 RESULT_ERROR_95);
		
		// 1833 is put again further down with RESULT_ERROR_134. That later put replaces this one,
		// so a lookup of 1833 returns 134, not RESULT_ERROR_96's value 96.
		mErrorAry.put(1833, 	 RESULT_ERROR_96);
		
		mErrorAry.put(1820, 	 RESULT_ERROR_97);
		mErrorAry.put(1821, 	 RESULT_ERROR_98);
		mErrorAry.put(1822, 	 RESULT_ERROR_99);
		mErrorAry.put(1823, 	 RESULT_ERROR_100);
		mErrorAry.put(1824, 	 RESULT_ERROR_101);
		mErrorAry.put(1825, 	 RESULT_ERROR_102);
		mErrorAry.put(1826, 	 RESULT_ERROR_103);
		mErrorAry.put(1827, 	 RESULT_ERROR_104);
		mErrorAry.put(1828, 	 RESULT_ERROR_105);
		mErrorAry.put(1829, 	 RESULT_ERROR_106);
		
		
		
		mErrorAry.put(1912, 	 RESULT_ERROR_107);
		mErrorAry.put(1913, 	 RESULT_ERROR_108);
		mErrorAry.put(1914, 	 RESULT_ERROR_109);
		mErrorAry.put(1915, 	 RESULT_ERROR_110);
		
		mErrorAry.put(1920, 	 RESULT_ERROR_111);
		mErrorAry.put(1921, 	 RESULT_ERROR_112);
		mErrorAry.put(1922, 	 RESULT_ERROR_113);
		mErrorAry.put(1923, 	 RESULT_ERROR_114);
		mErrorAry.put(1925, 	 RESULT_ERROR_115);
		mErrorAry.put(1926, 	 RESULT_ERROR_116);
		mErrorAry.put(1928, 	 RESULT_ERROR_117);
		mErrorAry.put(1929, 	 RESULT_ERROR_118);
		
		
		mErrorAry.put(1841, 	 RESULT_ERROR_119);
		mErrorAry.put(1842, 	 RESULT_ERROR_120);
		mErrorAry.put(1843, 	 RESULT_ERROR_121);
		mErrorAry.put(1844, 	 RESULT_ERROR_122);
		mErrorAry.put(1845, 	 RESULT_ERROR_123);
		mErrorAry.put(1846, 	 RESULT_ERROR_124);
		mErrorAry.put(1847, 	 RESULT_ERROR_125);
		
		mErrorAry.put(1809, 	 RESULT_ERROR_126);
		mErrorAry.put(1810, 	 RESULT_ERROR_127);
		mErrorAry.put(1812, 	 RESULT_ERROR_128);
		mErrorAry.put(1813, 	 RESULT_ERROR_129);
		
		mErrorAry.put(1838, 	 RESULT_ERROR_130);
		mErrorAry.put(1836, 	 RESULT_ERROR_131);
		mErrorAry.put(1837, 	 RESULT_ERROR_132);
		
		mErrorAry.put(1832, 	 RESULT_ERROR_133);
		// This is the 1833 entry that remains in the map after construction. It pairs with the
		// phone-binding text that also replaces the earlier 1833 string.
		mErrorAry.put(1833, 	 RESULT_ERROR_134);
		mErrorAry.put(1834, 	 RESULT_ERROR_135);
		
		mErrorAry.put(2410, 	 RESULT_ERROR_136);

		mErrorAry.put(3101, 	 RESULT_ERROR_137);
		mErrorAry.put(3102, 	 RESULT_ERROR_138);
		mErrorAry.put(3103, 	 RESULT_ERROR_139);
		mErrorAry.put(3104, 	 RESULT_ERROR_140);
		mErrorAry.put(3105, 	 RESULT_ERROR_141);
		mErrorAry.put(3106, 	 RESULT_ERROR_142);
		mErrorAry.put(3107, 	 RESULT_ERROR_143);
		mErrorAry.put(3108, 	 RESULT_ERROR_144);
		mErrorAry.put(3109, 	 RESULT_ERROR_145);
		mErrorAry.put(3110, 	 RESULT_ERROR_146);
		mErrorAry.put(3111, 	 RESULT_ERROR_147);
		mErrorAry.put(3112, 	 RESULT_ERROR_148);
		mErrorAry.put(3113, 	 RESULT_ERROR_149);
		mErrorAry.put(3114, 	 RESULT_ERROR_150);
		mErrorAry.put(3115, 	 RESULT_ERROR_151);
		mErrorAry.put(3116, 	 RESULT_ERROR_152);
		mErrorAry.put(3117, 	 RESULT_ERROR_153);
		mErrorAry.put(3118, 	 RESULT_ERROR_154);
		mErrorAry.put(3119, 	 RESULT_ERROR_155);
		mErrorAry.put(3120, 	 RESULT_ERROR_156);
		// 3125 to 3127 are listed before 3121 to 3123; insertion order has no effect on HashMap
		// lookups. 3124 has no entry in either table, so it takes the unknown-code branch of
		// checkError.
		mErrorAry.put(3125, 	 RESULT_ERROR_157);
		mErrorAry.put(3126, 	 RESULT_ERROR_158);
		mErrorAry.put(3127, 	 RESULT_ERROR_159);
		mErrorAry.put(3121, 	 RESULT_ERROR_160);
		mErrorAry.put(3122, 	 RESULT_ERROR_161);
		mErrorAry.put(3123, 	 RESULT_ERROR_162);
		mErrorAry.put(3128, 	 RESULT_ERROR_163);
		mErrorAry.put(3129, 	 RESULT_ERROR_164);
		mErrorAry.put(3130, 	 RESULT_ERROR_165);
		mErrorAry.put(3131, 	 RESULT_ERROR_166);
		
		// 5026 and 5135 are the only coupon codes with a local RESULT_* value. Any other coupon
		// code found in mErrorString reaches the UI as its raw number.
		mErrorAry.put(5026, 	 RESULT_ERROR_167);

		mErrorAry.put(5135, 	 RESULT_ERROR_168);
		
		
		// This is the string table. A code missing here leaves Message.obj null after the lookup,
		// until the check after the switch in checkError fills in the 4444 string.
		mErrorString = new HashMap<Integer, Integer>();
		// The 4444 text is also the last-resort obj for any message whose obj is still null after
		// the switch.
		mErrorString.put(4444,  R.string.Common_UnKonw_Code_Error);
		
		// 1807 and 1302 share this text, just as they share RESULT_ERROR_1 in mErrorAry.
		mErrorString.put(1807,  R.string.User_Error_AccountOrPwd);
		mErrorString.put(1302,  R.string.User_Error_AccountOrPwd);
		
		mErrorString.put(1001,  R.string.City_Data_Empty);   //1001:提交数据错误
		mErrorString.put(1003,  R.string.Weather_City_Empty);   //1003:数据录入错误
		// For 1011 this text is replaced before sending, because the 1011 case in checkError sets
		// obj to the empty-data string.
		mErrorString.put(1011,  R.string.City_Data_NotCapitalCities);   //1011:数据错误
		
		mErrorString.put(1202,  R.string.Market_Cat_DataInfo);
		mErrorString.put(1206,  R.string.Market_Data_Empty);
		
		mErrorString.put(1402,  R.string.User_Text_BusinessesCatExists);
		mErrorString.put(1403,  R.string.User_Text_BusinessesCatAstrict);
		
	
		
		mErrorString.put(1608,  R.string.User_Register_No_Info);			//1608:数据提交错误
		mErrorString.put(1609,  R.string.User_Register_Have_In);			//1609:该用户名已经存在
		mErrorString.put(1611,  R.string.User_Register_Lost);			//1611:注册信息错误
		
		mErrorString.put(1801,  R.string.User_Register_No_Info);			//1801:数据提交错误
		mErrorString.put(1802,  R.string.User_Register_Error_Format);		//1802:邮件的格式错误
		mErrorString.put(1803,  R.string.User_Register_Error_Account);		//1803:账户已存在
		mErrorString.put(1804,  R.string.User_Register_Have_In);			//1804:该邮件地址已经存在
		mErrorString.put(1805,  R.string.User_Register_Lost);				//1805:注册信息错误
		mErrorString.put(1806,  R.string.User_Register_Error_Login);		//1806:自动登录失败
		mErrorString.put(1808,  R.string.User_Register_Error_Create);		//1808:无法创建密匙
		// The 8012 case in checkError reads this entry again after it clears the stored login, so
		// the timeout text is what the UI receives.
		mErrorString.put(8012,  R.string.User_Text_LoginTimeout);	
		// 8011 has text but no mErrorAry entry, so checkError sends what = 8011 together with this
		// string.
		mErrorString.put(8011,  R.string.User_Text_Login_Key_8011);	
		
		mErrorString.put(1102,  R.string.Preference_Suggest_Text_NoInfo);		//1102:没有意见内容
		mErrorString.put(1103,  R.string.Preference_Suggest_Fail);			//1103:意见提交失败
		
		
		mErrorString.put(4430,  R.string.User_Text_BusinessesProductAstrict);
		
		mErrorString.put(3011,  R.string.Preference_Suggest_Contact_Error);			//contact error
		
		
		mErrorString.put(1501,  R.string.User_Product_Add_NoInfo);
		mErrorString.put(1502,  R.string.User_Product_Add_NoRoot);
		mErrorString.put(1503,  R.string.User_Product_Add_InfoLong);
		mErrorString.put(1504,  R.string.User_Product_Add_InfoFail);
		
		mErrorString.put(1304,     R.string.User_Edit_No_Info);			//1304:没有要编辑的内容
		mErrorString.put(1305,     R.string.User_Edit_No_Login);			//1305:用户没有登录
		mErrorString.put(1306,     R.string.User_Edit_Fail);				//1306:编辑修改失败
		mErrorString.put(1307,     R.string.User_Edit_Error_Phone);			//1307:电话的格式不正确
		
		
		mErrorString.put(1814,     R.string.User_Edit_No_Info);			//1814:没有要编辑的内容
		mErrorString.put(1815,     R.string.User_Edit_Fail);			//1815:编辑修改失败
		mErrorString.put(1816,     R.string.User_Edit_Fail_Header);			//1816:编辑修改失败
		
		mErrorString.put(9007, 	           R.string.User_Business_Edit_Fail_Header);
		
		mErrorString.put(2201,     R.string.Business_Lottery_Add_Title);			//2201:抽奖标题不可以为空
		mErrorString.put(2202,     R.string.Business_Lottery_Add_Descript_Too_Long);			//2202:抽奖描述不允许超过255字符
		mErrorString.put(2203,     R.string.Business_Lottery_Add_Num_Cannot_Zero);			//2203:抽奖数量不能为0
		mErrorString.put(2204,     R.string.Business_Lottery_Add_End_Time_Must_Have);			//2204:抽奖结束时间不能为空
		mErrorString.put(2205,     R.string.Business_Lottery_Add_Distanc_Set_Error);			//2205:商家设定的距离错误
		mErrorString.put(2206,     R.string.Business_Lottery_Add_Price_Cannot_Zero);			//2206:抽奖的价格不能为0
		
		mErrorString.put(9006, 	R.string.Business_Lottery_Add_Image_Fail);			//9006:上传图片失败
		
		mErrorString.put(2800,     R.string.User_Home_Get_Rock_Have_Done);			//2800:没有登录过不得奖励
		mErrorString.put(2801,     R.string.User_Home_Get_Rock_Fail);			//2801:奖励摇一摇次数失败
		
		
		
		mErrorString.put(2600,     R.string.User_Lottery_DuiJiang_Request_No_Id);			//2600:奖品无法找到
		mErrorString.put(2601,     R.string.User_Lottery_DuiJiang_Request_No_Have);			//2601:无法找到这个抽奖记录
		mErrorString.put(2602,     R.string.User_Lottery_DuiJiang_Request_Reason_Null);			//2602:申请兑奖理由不能为空
		mErrorString.put(2603,     R.string.User_Lottery_DuiJiang_Request_Have);			//2603:这个抽奖你已经申请过兑奖
		mErrorString.put(2604,     R.string.User_Lottery_DuiJiang_Request_Fail);			//2604:申请兑奖失败
		mErrorString.put(2605,     R.string.User_Lottery_DuiJiang_Request_Have_DuiHuan);			//2605:这个抽奖你已经兑换过
		
		mErrorString.put(2500,     R.string.User_Lottery_DuiJiang_No_Post_Id);			//2500:奖品无法找到
		mErrorString.put(2501,     R.string.User_Lottery_DuiJiang_No_Have);			//2501:无法找到这个抽奖记录
		mErrorString.put(2502,     R.string.User_Lottery_DuiJiang_Have_DuiHuan);			//2502:这个抽奖你已经兑换过
		mErrorString.put(2503,     R.string.User_Lottery_DuiJiang_No_Post_PassWord);			//2503:没提交密码
		mErrorString.put(2504,     R.string.User_Lottery_DuiJiang_PassWord_Error);			//2504:密码兑换错误
		mErrorString.put(2505,     R.string.User_Lottery_DuiJiang_Fail);			//2505:兑奖失败
		
		mErrorString.put(2400,     R.string.Lottery_Content_No_Post_ID);		//2400: 没提交要获取内容的ID
		mErrorString.put(2401,     R.string.Lottery_Content_No_User_Info);			//2401: 用户信息没有找到
		mErrorString.put(2402,     R.string.Lottery_Content_No_Rock_Num);			//2402: 用户已经没有摇一摇次数了
		mErrorString.put(2403,     R.string.Lottery_Content_No_Lottery_Info);			//2403: 没有找到你要摇奖的店铺信息
		mErrorString.put(2404,     R.string.Lottery_Content_No_Prize);			//2404: 这个店铺抽奖中没有设置奖品
		mErrorString.put(2405,     R.string.Lottery_Content_Have_End);			//2405: 这个店铺的奖品已经抽完，请参与其他店铺
		mErrorString.put(2406,     R.string.Lottery_Content_Shack_Fail);			//2406: 摇一摇抽奖失败
		mErrorString.put(2407,     R.string.Lottery_Content_You_Have_In);			//2407: 您已经摇过奖，请参与其他店铺
		
		mErrorString.put(8013,     R.string.User_Cost_List_Page_Error);	//8013:分页出错
		mErrorString.put(1605,     R.string.User_Cost_No_Post_Cid);
		mErrorString.put(1613,     R.string.User_Cost_No_Post_Distance);		//1613:没有提交距离
		mErrorString.put(1614,     R.string.User_Cost_Post_Error_Dis);		//1614:用户离商家太远
		mErrorString.put(1615,     R.string.User_Cost_Post_Error_Check);			//1615:验证码错误
		mErrorString.put(1616,     R.string.User_Cost_Post_Update_Score_Error);			//1616:积分跟新错误
		mErrorString.put(1617,     R.string.User_Cost_No_Post_PassWord);			//1617:没有提交密码
		mErrorString.put(1618,     R.string.User_Cost_No_Have_Company_Info);		//1618:没有这个商家的信息
		mErrorString.put(1619,     R.string.User_Cost_Post_Eorror_PassWord);			//1619:密码错误
		
		mErrorString.put(2200,     R.string.Business_Lottery_Add_No_Post_Id);				//2200:没提交要抽奖的抽奖信息ID
		mErrorString.put(2207,     R.string.Business_Lottery_Add_No_Lottery);				//2207:没有设置奖品
		mErrorString.put(2208,     R.string.Business_Lottery_Add_No_Pic);				//2208:奖品上传图片失败
		
		
		mErrorString.put(2700,     R.string.User_Exchange_Post_Error_Score);				//2700:用户积分不够
		mErrorString.put(2701,     R.string.User_Exchange_Score_No_Have);				//2701:没有这个金额的消费类别
		mErrorString.put(2702,     R.string.User_Exchange_Fail);				//2702:兑换失败
		
		mErrorString.put(2606,     R.string.User_Request_Too_Long);
		mErrorString.put(2214,     R.string.Business_Lottery_Title_Long);
		mErrorString.put(2215,     R.string.Business_Lottery_Add_Must_One_Day);
		
		mErrorString.put(2216,     R.string.Business_Lottery_Add_ComInfo_No_Passed);				//2216:公司还没有审核
		mErrorString.put(1308,     R.string.User_Business_Info_Have_Post);				//1308:商家信息已提交，请等待审核
		mErrorString.put(1309,     R.string.User_Business_Info_No_Change);				//1309:商家信息没有变化
		
		mErrorString.put(1620, 	 R.string.User_Cost_Post_Money_Too_Big);
		
		mErrorString.put(1817, 	 R.string.User_Regist_One_Must_Have_Phone);				//1817: 请确认填写手机号码
		mErrorString.put(1818, 	 R.string.User_Regist_One_Error_Phone_Type);				//1818: 您的注册手机号码不属于任何运营商，请重新填写
		mErrorString.put(1819, 	 R.string.User_Regist_One_Phone_Have_In);				//1819: 该手机号已经绑定了用户
		
		// The 1833 put in the phone-binding group below replaces this one, so a 1833 reply shows
		// User_Bind_Phone_Error_Code_1833.
		mErrorString.put(1833, 	 R.string.User_Regist_Tow_Have_Band);				//1833: 手机绑定已被注册
		
		mErrorString.put(1820, 	 R.string.User_Regist_Authcode_Fail);				//1820: 验证失败
		mErrorString.put(1821, 	 R.string.User_Regist_Tow_Post_Back1);				//1821: 数据提交错误
		mErrorString.put(1822, 	 R.string.User_Regist_Tow_Post_Back2);				//1822: 邮件的格式错误
		mErrorString.put(1823, 	 R.string.User_Regist_Tow_Post_Back3);				//1823: 账户已存在
		mErrorString.put(1824, 	 R.string.User_Regist_Tow_Post_Back4);				//1824: 该邮件地址已经存在
		mErrorString.put(1825, 	 R.string.User_Regist_Tow_Post_Back5);				//1825: 注册信息错误
		mErrorString.put(1826, 	 R.string.User_Regist_Tow_Post_Back6);				//1826: 自动登录失败
		mErrorString.put(1827, 	 R.string.User_Regist_Tow_Post_Back7);				//1827: 无法创建密匙
		mErrorString.put(1828, 	 R.string.User_Regist_Tow_Post_Back8);				//1828: 注册失败
		mErrorString.put(1829, 	 R.string.User_Regist_Tow_Post_Back9);				//1829: 该用户名已经存在
		
		
		mErrorString.put(1912, 	 R.string.Speak_Add_Eorrer_Code_1912);				
		mErrorString.put(1913, 	 R.string.Speak_Add_Eorrer_Code_1913);				
		mErrorString.put(1914, 	 R.string.Speak_Add_Eorrer_Code_1914);				
		mErrorString.put(1915, 	 R.string.Speak_Add_Eorrer_Code_1915);				
		
		mErrorString.put(1920, 	 R.string.Speak_Add_Eorrer_Code_1920);				
		mErrorString.put(1921, 	 R.string.Speak_Add_Eorrer_Code_1921);				
		mErrorString.put(1922, 	 R.string.Speak_Add_Eorrer_Code_1922);				
		mErrorString.put(1923, 	 R.string.Speak_Add_Eorrer_Code_1923);				
		mErrorString.put(1925, 	 R.string.Speak_Add_Eorrer_Code_1925);				
		mErrorString.put(1926, 	 R.string.Speak_Add_Eorrer_Code_1926);				
		mErrorString.put(1928, 	 R.string.Speak_Add_Eorrer_Code_1928);				
		mErrorString.put(1929, 	 R.string.Speak_Add_Eorrer_Code_1929);				
		
		mErrorString.put(1841, 	 R.string.Ask_Friend_Eorrer_Code_1841);				
		mErrorString.put(1842, 	 R.string.Ask_Friend_Eorrer_Code_1842);				
		mErrorString.put(1843, 	 R.string.Ask_Friend_Eorrer_Code_1843);				
		mErrorString.put(1844, 	 R.string.Ask_Friend_Eorrer_Code_1844);				
		mErrorString.put(1845, 	 R.string.Ask_Friend_Eorrer_Code_1845);				
		mErrorString.put(1846, 	 R.string.Ask_Friend_Eorrer_Code_1846);				
		mErrorString.put(1847, 	 R.string.Ask_Friend_Eorrer_Code_1847);				
		
		mErrorString.put(1809, 	 R.string.Collect_Delete_Eorrer_Code_1809);				
		mErrorString.put(1810, 	 R.string.Collect_Delete_Eorrer_Code_1810);				
		mErrorString.put(1812, 	 R.string.Collect_Delete_Eorrer_Code_1812);				
		mErrorString.put(1813, 	 R.string.Collect_Delete_Eorrer_Code_1813);				
		
		mErrorString.put(1838, 	 R.string.User_Home_Get_Info_Fial_1838);				
		mErrorString.put(1836, 	 R.string.User_Home_Get_Info_Fial_1836);				
		mErrorString.put(1837, 	 R.string.User_Home_Get_Info_Fial_1837);
		
		mErrorString.put(1832, 	 R.string.User_Bind_Phone_Error_Code_1832);				
		mErrorString.put(1833, 	 R.string.User_Bind_Phone_Error_Code_1833);				
		mErrorString.put(1834, 	 R.string.User_Bind_Phone_Error_Code_1834);				
		
		// 2410 pairs with RESULT_ERROR_136 in mErrorAry. The remaining lottery-content codes 2400
		// to 2407 map to RESULT_ERROR_62 through RESULT_ERROR_69.
		mErrorString.put(2410, 	 R.string.Lottery_Content_Error_Code_2410);	
		
		
		mErrorString.put(3101, 	 R.string.Market_Order_Error_Code_3101);				
		mErrorString.put(3102, 	 R.string.Market_Order_Error_Code_3102);				
		mErrorString.put(3103, 	 R.string.Market_Order_Error_Code_3103);				
		mErrorString.put(3104, 	 R.string.Market_Order_Error_Code_3104);				
		mErrorString.put(3105, 	 R.string.Market_Order_Error_Code_3105);				
		mErrorString.put(3106, 	 R.string.Market_Order_Error_Code_3106);				
		mErrorString.put(3107, 	 R.string.Market_Order_Error_Code_3107);				
		mErrorString.put(3108, 	 R.string.Market_Order_Error_Code_3108);				
		mErrorString.put(3109, 	 R.string.Market_Order_Error_Code_3109);				
		mErrorString.put(3110, 	 R.string.Market_Order_Error_Code_3110);				
		mErrorString.put(3111, 	 R.string.Market_Order_Error_Code_3111);				
		mErrorString.put(3112, 	 R.string.Market_Order_Error_Code_3112);				
		mErrorString.put(3113, 	 R.string.Market_Order_Error_Code_3113);				
		mErrorString.put(3114, 	 R.string.Market_Order_Error_Code_3114);				
		mErrorString.put(3115, 	 R.string.Market_Order_Error_Code_3115);				
		mErrorString.put(3116, 	 R.string.Market_Order_Error_Code_3116);				
		mErrorString.put(3117, 	 R.string.Market_Order_Error_Code_3117);				
		mErrorString.put(3118, 	 R.string.Market_Order_Error_Code_3118);				
		mErrorString.put(3119, 	 R.string.Market_Order_Error_Code_3119);				
		mErrorString.put(3120, 	 R.string.Market_Order_Error_Code_3120);				
		mErrorString.put(3125, 	 R.string.Market_Order_Error_Code_3125);				
		mErrorString.put(3126, 	 R.string.Market_Order_Error_Code_3126);				
		mErrorString.put(3127, 	 R.string.Market_Order_Error_Code_3127);				
		mErrorString.put(3121, 	 R.string.Market_Order_Error_Code_3121);				
		mErrorString.put(3122, 	 R.string.Market_Order_Error_Code_3122);				
		mErrorString.put(3123, 	 R.string.Market_Order_Error_Code_3123);				
		mErrorString.put(3128, 	 R.string.Market_Order_Error_Code_3128);				
		mErrorString.put(3129, 	 R.string.Market_Order_Error_Code_3129);				
		mErrorString.put(3130, 	 R.string.Market_Order_Error_Code_3130);				
		mErrorString.put(3131, 	 R.string.Market_Order_Error_Code_3131);				
		
		// 4431 to 4436 and 1831 exist only in this table, so Message.what for them is the raw
		// code; for example, a reply with code 4432 is sent as what = 4432.
		mErrorString.put(4431, 	 R.string.Market_Order_Error_Code_4431);				
		mErrorString.put(4432, 	 R.string.Market_Order_Error_Code_4432);				
		mErrorString.put(4433, 	 R.string.Market_Order_Error_Code_4433);				
		mErrorString.put(4434, 	 R.string.Market_Order_Error_Code_4434);				
		mErrorString.put(4435, 	 R.string.Market_Order_Error_Code_4435);				
		mErrorString.put(4436, 	 R.string.Market_Order_Error_Code_4436);				
		
		mErrorString.put(1831, 	 R.string.Market_Order_Error_Code_1831);	
		
		
		// Coupon codes from here on have text only, except 5026 and 5135. Gaps such as 5098 to
		// 5100 and 5118 to 5119 have no entry at all, so those codes take the unknown-code branch
		// in checkError.
		mErrorString.put(4501, 	 R.string.Cash_Coupon_Error_Code_4501);				
		mErrorString.put(4502, 	 R.string.Cash_Coupon_Error_Code_4502);				
		mErrorString.put(4503, 	 R.string.Cash_Coupon_Error_Code_4503);				
		mErrorString.put(4504, 	 R.string.Cash_Coupon_Error_Code_4504);				
		mErrorString.put(4505, 	 R.string.Cash_Coupon_Error_Code_4505);	
		
		
		mErrorString.put(5001, 	 R.string.Cash_Coupon_Error_Code_5001);				
		mErrorString.put(5002, 	 R.string.Cash_Coupon_Error_Code_5002);				
		mErrorString.put(5003, 	 R.string.Cash_Coupon_Error_Code_5003);				
		mErrorString.put(5004, 	 R.string.Cash_Coupon_Error_Code_5004);				
		mErrorString.put(5005, 	 R.string.Cash_Coupon_Error_Code_5005);				
		mErrorString.put(5006, 	 R.string.Cash_Coupon_Error_Code_5006);				
		mErrorString.put(5007, 	 R.string.Cash_Coupon_Error_Code_5007);				
		mErrorString.put(5008, 	 R.string.Cash_Coupon_Error_Code_5008);				
		mErrorString.put(5009, 	 R.string.Cash_Coupon_Error_Code_5009);				
		mErrorString.put(5010, 	 R.string.Cash_Coupon_Error_Code_5010);	
			
		
		mErrorString.put(5011, 	 R.string.Cash_Coupon_Error_Code_5011);				
		mErrorString.put(5012, 	 R.string.Cash_Coupon_Error_Code_5012);				
		mErrorString.put(5013, 	 R.string.Cash_Coupon_Error_Code_5013);				
		mErrorString.put(5014, 	 R.string.Cash_Coupon_Error_Code_5014);				
		mErrorString.put(5015, 	 R.string.Cash_Coupon_Error_Code_5015);				
		mErrorString.put(5016, 	 R.string.Cash_Coupon_Error_Code_5016);				
		mErrorString.put(5017, 	 R.string.Cash_Coupon_Error_Code_5017);				
		mErrorString.put(5018, 	 R.string.Cash_Coupon_Error_Code_5018);				
		mErrorString.put(5019, 	 R.string.Cash_Coupon_Error_Code_5019);				
		mErrorString.put(5020, 	 R.string.Cash_Coupon_Error_Code_5020);	
		
		mErrorString.put(5021, 	 R.string.Cash_Coupon_Error_Code_5021);				
		mErrorString.put(5022, 	 R.string.Cash_Coupon_Error_Code_5022);				
		mErrorString.put(5023, 	 R.string.Cash_Coupon_Error_Code_5023);				
		mErrorString.put(5024, 	 R.string.Cash_Coupon_Error_Code_5024);				
		mErrorString.put(5025, 	 R.string.Cash_Coupon_Error_Code_5025);				
		mErrorString.put(5026, 	 R.string.Cash_Coupon_Error_Code_5026);				
		mErrorString.put(5027, 	 R.string.Cash_Coupon_Error_Code_5027);				
		mErrorString.put(5028, 	 R.string.Cash_Coupon_Error_Code_5028);				
		mErrorString.put(5029, 	 R.string.Cash_Coupon_Error_Code_5029);				
		mErrorString.put(5030, 	 R.string.Cash_Coupon_Error_Code_5030);	
			
		
		mErrorString.put(5031, 	 R.string.Cash_Coupon_Error_Code_5031);				
		mErrorString.put(5032, 	 R.string.Cash_Coupon_Error_Code_5032);				
		mErrorString.put(5033, 	 R.string.Cash_Coupon_Error_Code_5033);				
		mErrorString.put(5034, 	 R.string.Cash_Coupon_Error_Code_5034);				
		mErrorString.put(5035, 	 R.string.Cash_Coupon_Error_Code_5035);				
		mErrorString.put(5036, 	 R.string.Cash_Coupon_Error_Code_5036);				
		mErrorString.put(5037, 	 R.string.Cash_Coupon_Error_Code_5037);				
		mErrorString.put(5038, 	 R.string.Cash_Coupon_Error_Code_5038);				
		mErrorString.put(5039, 	 R.string.Cash_Coupon_Error_Code_5039);				
		mErrorString.put(5040, 	 R.string.Cash_Coupon_Error_Code_5040);	
			
		
		
		mErrorString.put(5041, 	 R.string.Cash_Coupon_Error_Code_5041);				
		mErrorString.put(5042, 	 R.string.Cash_Coupon_Error_Code_5042);				
		mErrorString.put(5043, 	 R.string.Cash_Coupon_Error_Code_5043);				
		mErrorString.put(5044, 	 R.string.Cash_Coupon_Error_Code_5044);				
		mErrorString.put(5045, 	 R.string.Cash_Coupon_Error_Code_5045);				
		mErrorString.put(5046, 	 R.string.Cash_Coupon_Error_Code_5046);				
		mErrorString.put(5047, 	 R.string.Cash_Coupon_Error_Code_5047);				
		mErrorString.put(5048, 	 R.string.Cash_Coupon_Error_Code_5048);				
		mErrorString.put(5049, 	 R.string.Cash_Coupon_Error_Code_5049);				
		mErrorString.put(5050, 	 R.string.Cash_Coupon_Error_Code_5050);	
		
		
		mErrorString.put(5051, 	 R.string.Cash_Coupon_Error_Code_5051);				
		mErrorString.put(5052, 	 R.string.Cash_Coupon_Error_Code_5052);				
		mErrorString.put(5053, 	 R.string.Cash_Coupon_Error_Code_5053);				
		mErrorString.put(5054, 	 R.string.Cash_Coupon_Error_Code_5054);				
		mErrorString.put(5055, 	 R.string.Cash_Coupon_Error_Code_5055);				
		mErrorString.put(5056, 	 R.string.Cash_Coupon_Error_Code_5056);				
		mErrorString.put(5057, 	 R.string.Cash_Coupon_Error_Code_5057);				
		mErrorString.put(5058, 	 R.string.Cash_Coupon_Error_Code_5058);				
		mErrorString.put(5059, 	 R.string.Cash_Coupon_Error_Code_5059);				
		mErrorString.put(5060, 	 R.string.Cash_Coupon_Error_Code_5060);	
			
		
		mErrorString.put(5061, 	 R.string.Cash_Coupon_Error_Code_5061);				
		mErrorString.put(5062, 	 R.string.Cash_Coupon_Error_Code_5062);				
		mErrorString.put(5063, 	 R.string.Cash_Coupon_Error_Code_5063);				
		mErrorString.put(5064, 	 R.string.Cash_Coupon_Error_Code_5064);				
		mErrorString.put(5065, 	 R.string.Cash_Coupon_Error_Code_5065);				
		mErrorString.put(5066, 	 R.string.Cash_Coupon_Error_Code_5066);				
		mErrorString.put(5067, 	 R.string.Cash_Coupon_Error_Code_5067);				
		mErrorString.put(5068, 	 R.string.Cash_Coupon_Error_Code_5068);				
		mErrorString.put(5069, 	 R.string.Cash_Coupon_Error_Code_5069);				
		mErrorString.put(5070, 	 R.string.Cash_Coupon_Error_Code_5070);	
		
		
		mErrorString.put(5071, 	 R.string.Cash_Coupon_Error_Code_5071);				
		mErrorString.put(5072, 	 R.string.Cash_Coupon_Error_Code_5072);				
		mErrorString.put(5073, 	 R.string.Cash_Coupon_Error_Code_5073);				
		mErrorString.put(5074, 	 R.string.Cash_Coupon_Error_Code_5074);				
		mErrorString.put(5075, 	 R.string.Cash_Coupon_Error_Code_5075);				
		mErrorString.put(5076, 	 R.string.Cash_Coupon_Error_Code_5076);				
		mErrorString.put(5077, 	 R.string.Cash_Coupon_Error_Code_5077);				
		mErrorString.put(5078, 	 R.string.Cash_Coupon_Error_Code_5078);				
		mErrorString.put(5079, 	 R.string.Cash_Coupon_Error_Code_5079);				
		mErrorString.put(5080, 	 R.string.Cash_Coupon_Error_Code_5080);	
		
		
		mErrorString.put(5081, 	 R.string.Cash_Coupon_Error_Code_5081);				
		mErrorString.put(5082, 	 R.string.Cash_Coupon_Error_Code_5082);				
		mErrorString.put(5083, 	 R.string.Cash_Coupon_Error_Code_5083);				
		mErrorString.put(5084, 	 R.string.Cash_Coupon_Error_Code_5084);				
		mErrorString.put(5085, 	 R.string.Cash_Coupon_Error_Code_5085);				
		mErrorString.put(5086, 	 R.string.Cash_Coupon_Error_Code_5086);				
		mErrorString.put(5087, 	 R.string.Cash_Coupon_Error_Code_5087);				
		mErrorString.put(5088, 	 R.string.Cash_Coupon_Error_Code_5088);				
		mErrorString.put(5089, 	 R.string.Cash_Coupon_Error_Code_5089);				
		mErrorString.put(5090, 	 R.string.Cash_Coupon_Error_Code_5090);	
			
		
		mErrorString.put(5091, 	 R.string.Cash_Coupon_Error_Code_5091);				
		mErrorString.put(5092, 	 R.string.Cash_Coupon_Error_Code_5092);				
		mErrorString.put(5093, 	 R.string.Cash_Coupon_Error_Code_5093);				
		mErrorString.put(5094, 	 R.string.Cash_Coupon_Error_Code_5094);				
		mErrorString.put(5095, 	 R.string.Cash_Coupon_Error_Code_5095);				
		mErrorString.put(5096, 	 R.string.Cash_Coupon_Error_Code_5096);				
		mErrorString.put(5097, 	 R.string.Cash_Coupon_Error_Code_5097);				
		
		
		mErrorString.put(5101, 	 R.string.Cash_Coupon_Error_Code_5101);				
		mErrorString.put(5102, 	 R.string.Cash_Coupon_Error_Code_5102);				
		mErrorString.put(5103, 	 R.string.Cash_Coupon_Error_Code_5103);				
		mErrorString.put(5104, 	 R.string.Cash_Coupon_Error_Code_5104);				
		mErrorString.put(5105, 	 R.string.Cash_Coupon_Error_Code_5105);				
		mErrorString.put(5106, 	 R.string.Cash_Coupon_Error_Code_5106);				
		mErrorString.put(5107, 	 R.string.Cash_Coupon_Error_Code_5107);				
		mErrorString.put(5108, 	 R.string.Cash_Coupon_Error_Code_5108);				
		mErrorString.put(5109, 	 R.string.Cash_Coupon_Error_Code_5109);				
		mErrorString.put(5110, 	 R.string.Cash_Coupon_Error_Code_5110);
		
		
		mErrorString.put(5111, 	 R.string.Cash_Coupon_Error_Code_5111);				
		mErrorString.put(5112, 	 R.string.Cash_Coupon_Error_Code_5112);				
		mErrorString.put(5113, 	 R.string.Cash_Coupon_Error_Code_5113);				
		mErrorString.put(5114, 	 R.string.Cash_Coupon_Error_Code_5114);				
		mErrorString.put(5115, 	 R.string.Cash_Coupon_Error_Code_5115);				
		mErrorString.put(5116, 	 R.string.Cash_Coupon_Error_Code_5116);				
		mErrorString.put(5117, 	 R.string.Cash_Coupon_Error_Code_5117);	
		
		
		
		mErrorString.put(5120, 	 R.string.Cash_Coupon_Error_Code_5120);				
		mErrorString.put(5121, 	 R.string.Cash_Coupon_Error_Code_5121);				
		mErrorString.put(5122, 	 R.string.Cash_Coupon_Error_Code_5122);				
		mErrorString.put(5123, 	 R.string.Cash_Coupon_Error_Code_5123);				
		mErrorString.put(5124, 	 R.string.Cash_Coupon_Error_Code_5124);				
		mErrorString.put(5125, 	 R.string.Cash_Coupon_Error_Code_5125);				
		mErrorString.put(5126, 	 R.string.Cash_Coupon_Error_Code_5126);
		
		
		mErrorString.put(5127, 	 R.string.Cash_Coupon_Error_Code_5127);				
		mErrorString.put(5128, 	 R.string.Cash_Coupon_Error_Code_5128);				
		mErrorString.put(5129, 	 R.string.Cash_Coupon_Error_Code_5129);				
		mErrorString.put(5130, 	 R.string.Cash_Coupon_Error_Code_5130);				
		mErrorString.put(5131, 	 R.string.Cash_Coupon_Error_Code_5131);				
		mErrorString.put(5132, 	 R.string.Cash_Coupon_Error_Code_5132);				
		mErrorString.put(5133, 	 R.string.Cash_Coupon_Error_Code_5133);				
		mErrorString.put(5134, 	 R.string.Cash_Coupon_Error_Code_5134);				
		mErrorString.put(5135, 	 R.string.Cash_Coupon_Error_Code_5135);				
		mErrorString.put(5136, 	 R.string.Cash_Coupon_Error_Code_5136);	
		
		
		// 6000 to 6011 likewise have text only; a reply with code 6000 reaches the UI as what =
		// 6000 with the matching resource id.
		mErrorString.put(6000, R.string.Cost_Vip_Error_Code_6000);
		mErrorString.put(6001, R.string.Cost_Vip_Error_Code_6001);
		mErrorString.put(6002, R.string.Cost_Vip_Error_Code_6002);
		mErrorString.put(6003, R.string.Cost_Vip_Error_Code_6003);
		mErrorString.put(6004, R.string.Cost_Vip_Error_Code_6004);
		mErrorString.put(6005, R.string.Cost_Vip_Error_Code_6005);
		mErrorString.put(6006, R.string.Cost_Vip_Error_Code_6006);
		mErrorString.put(6007, R.string.Cost_Vip_Error_Code_6007);
		mErrorString.put(6008, R.string.Cost_Vip_Error_Code_6008);
		mErrorString.put(6009, R.string.Cost_Vip_Error_Code_6009);
		mErrorString.put(6010, R.string.Cost_Vip_Error_Code_6010);
		mErrorString.put(6011, R.string.Cost_Vip_Error_Code_6011);
		
		
	}
	
 
	
	
 
	/**
	 * Created during field initialisation with the no-argument Handler constructor, so it is bound
	 * to the Looper of the thread that constructs this object. That thread must have a Looper.
	 * handleMessage runs there, not on the thread that calls checkError.
	 */
	public Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	// Forwards the message unchanged. Its what carries a local or raw code, and its obj
        	// carries a string resource id, the codestr text or the boxed code, depending on the
        	// branch taken in checkError.
        	mIRefreshUIContainer.refreshUI(msg);
        }
	};
	
	
	//检查返回数据中的错误码并通知界面，没有错误时返回false
	public  boolean checkError(JSONObject rootObj) throws Exception{
		
		// Starts as true. Only a code that converts to 0 sets it to false; every other path,
		// including a null reply, returns true.
		boolean ret= true;
		
		// One message is built per call and is sent at most once, through one of the two
		// sendMessage calls below.
		Message msg = new Message();
		// A null reply skips all checks and returns true without posting anything.
		if(rootObj!=null){
			String sList = null;
			String sCode = null;
			String sCodeStr = null;
			
			// isNull is true both for a missing key and for a JSON null, so either case leaves the
			// local value null. Android's getString coerces non-string values to text, so a
			// boolean false list becomes the string "false".
			if(!rootObj.isNull("list")){
				sList = rootObj.getString("list");
			}
			
			if(!rootObj.isNull("code")){
				sCode = rootObj.getString("code");
			}
			
			if(!rootObj.isNull("codestr")){
				sCodeStr = rootObj.getString("codestr");
			}
			
			// Empty reply: no code, and either no list or a list that reads "false". For example,
			// {"list":false} or {} sends what = 999 with the empty-data string and returns true. A
			// reply that has a list but no code goes to the else branch instead.
			if(sCode == null && (sList == null || sList.equals("false"))){
				msg.what = RESULT_EMPTY_DATA;
				msg.obj = R.string.Common_Net_RequestEmptyData;
				myHandler.sendMessage(msg);
				
			}else{
				
				// Converts the code with 0 passed as the fallback argument. A code of "0" gives 0
				// and takes the success path.
				int iCode = Common.objectToInteger(sCode, 0);
				// Success: nothing is posted, and the caller receives false.
				if(iCode==0){
					ret= false;
				}else{
					
					// Known code: an entry in either table is enough. For example, 1807 gives what
					// = RESULT_ERROR_1 (4) and the account-or-password string. 4501 is only in
					// mErrorString, so it gives what = 4501 with its coupon text.
					if(mErrorAry.containsKey(iCode) || mErrorString.containsKey(iCode)){
						msg.what = mErrorAry.containsKey(iCode)?(Integer)mErrorAry.get(iCode):iCode;
						// get returns null for a code absent from mErrorString; the null check
						// after the switch covers that case.
						msg.obj = (Object)mErrorString.get(iCode);
						
					}else{
						// Unknown code with a codestr: the server's own text becomes obj, and what
						// is the code converted again through objectToInteger.
						if(!CommonUtil.isNull(sCodeStr)){
							msg.what = Common.objectToInteger(sCode);
						}
						else{
							// Unknown code without a codestr: what falls back to the 4444 mapping,
							// RESULT_FAIL (0). obj is then the code itself as an Integer, such as
							// 7777, which is the same Java type as a string resource id.
							msg.what = (Integer)mErrorAry.get(4444);
						}
						msg.obj = (CommonUtil.isNull(sCodeStr))?iCode:sCodeStr;
					}
					
					// Special cases run after the table lookup and overwrite the what and obj it
					// chose.
					switch(iCode){
						case 8012:
							
							// Server code 8012 clears the stored login fields in the shared config
							// object and saves them, so the stored state is already logged out
							// when checkError posts the message.
							ManageData.mConfigObject.sLoginKey = "";
							ManageData.mConfigObject.iLoginType = 0;
							ManageData.mConfigObject.sUserRockNum = 0;
							ManageData.mConfigObject.sUserScore= 0;
							ManageData.mConfigObject.bIsLogin = false;
							ManageData.mConfigObject.save();
							// 11 equals RESULT_ERROR_8, the value already taken from mErrorAry.
							// obj is then re-read from the string table, giving the
							// User_Text_LoginTimeout resource id.
							msg.what = 11;
							
							// Integer.valueOf parses sCode again; iCode already holds 8012 at this
							// point.
							msg.obj = mErrorString.get(Integer.valueOf(sCode));
							
							break;
							
							case 1011:
								// 999 is RESULT_EMPTY_DATA, so code 1011 is reported as an empty
								// result rather than with its RESULT_ERROR_4 mapping and
								// City_Data_NotCapitalCities text.
								msg.what = 999;
								msg.obj = R.string.Common_Net_RequestEmptyData;
								break;
						default:
							break;
					}
					
					// Last fallback, so the posted obj is not null: the 4444 unknown-error string.
					if(msg.obj ==null){
						msg.obj = mErrorString.get(4444);
					}
					
					// Queued from the calling thread. refreshUI runs later on the handler's Looper
					// thread, after checkError has already returned true.
					myHandler.sendMessage(msg);
				}
			}
			
			
		}
		
		// true covers both a reply that was reported to the UI as an error or empty data and a
		// null reply, for which nothing was posted.
		return ret;
	}
	
}
