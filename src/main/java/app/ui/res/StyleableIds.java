/*
 * Holds 276 int constants, attr0 through attr275, each between 0 and 62, and 34 int arrays,
 * styleable0 through styleable33, filled with hexadecimal values. The class declares no methods,
 * so nothing here links a constant to an array, and every field is public, static and final and is
 * read through the class name. The int fields are compile-time constants that javac copies into
 * each class using them, while the arrays are created once, when this class is initialized. Every
 * array lists its entries in ascending numeric order, with values below 0x7f000000 ahead of those
 * starting 0x7f04.
 */
package app.ui.res;

/**
 * Being final, the class cannot be extended, and since all members are static no instance is
 * needed to read them.
 */
public final class StyleableIds {
  /**
   * A constant variable like this one is read without initializing StyleableIds, so using only the
   * int fields does not by itself build the arrays below, and a changed value reaches other
   * classes only once they are recompiled.
   */
  public static final int attr0 = 0;

  public static final int attr1 = 12;

  public static final int attr2 = 1;

  public static final int attr3 = 5;

  /**
   * 41 equals the last index of styleable3, which has 42 entries; used as an index into any
   * shorter array below, it would throw ArrayIndexOutOfBoundsException.
   */
  public static final int attr4 = 41;

  public static final int attr5 = 1;

  /**
   * Many constants share a value: attr0, attr6 and attr29 are all 0. Two such names cannot both be
   * case labels in one switch, because Java rejects duplicate case constants.
   */
  public static final int attr6 = 0;

  public static final int attr7 = 13;

  public static final int attr8 = 2;

  public static final int attr9 = 6;

  public static final int attr10 = 42;

  public static final int attr11 = 2;

  public static final int attr12 = 1;

  public static final int attr13 = 14;

  public static final int attr14 = 3;

  public static final int attr15 = 7;

  public static final int attr16 = 43;

  public static final int attr17 = 3;

  public static final int attr18 = 2;

  public static final int attr19 = 15;

  public static final int attr20 = 4;

  public static final int attr21 = 8;

  public static final int attr22 = 44;

  public static final int attr23 = 4;

  public static final int attr24 = 16;

  public static final int attr25 = 5;

  public static final int attr26 = 9;

  public static final int attr27 = 45;

  public static final int attr28 = 5;

  public static final int attr29 = 0;

  public static final int attr30 = 19;

  public static final int attr31 = 6;

  public static final int attr32 = 10;

  public static final int attr33 = 46;

  public static final int attr34 = 6;

  public static final int attr35 = 1;

  public static final int attr36 = 20;

  public static final int attr37 = 7;

  public static final int attr38 = 12;

  public static final int attr39 = 47;

  public static final int attr40 = 7;

  public static final int attr41 = 2;

  public static final int attr42 = 8;

  public static final int attr43 = 14;

  public static final int attr44 = 48;

  public static final int attr45 = 8;

  public static final int attr46 = 3;

  public static final int attr47 = 0;

  public static final int attr48 = 9;

  public static final int attr49 = 49;

  public static final int attr50 = 9;

  public static final int attr51 = 4;

  public static final int attr52 = 1;

  public static final int attr53 = 10;

  public static final int attr54 = 0;

  public static final int attr55 = 50;

  public static final int attr56 = 10;

  public static final int attr57 = 5;

  public static final int attr58 = 2;

  public static final int attr59 = 11;

  public static final int attr60 = 51;

  public static final int attr61 = 11;

  public static final int attr62 = 6;

  public static final int attr63 = 12;

  public static final int attr64 = 0;

  public static final int attr65 = 52;

  public static final int attr66 = 12;

  public static final int attr67 = 7;

  public static final int attr68 = 1;

  public static final int attr69 = 13;

  public static final int attr70 = 1;

  /**
   * The values jump from 52 at attr65 to 55 here; no constant in this class holds 53 or 54.
   */
  public static final int attr71 = 55;

  public static final int attr72 = 13;

  public static final int attr73 = 8;

  public static final int attr74 = 2;

  public static final int attr75 = 14;

  public static final int attr76 = 2;

  public static final int attr77 = 56;

  public static final int attr78 = 14;

  public static final int attr79 = 9;

  public static final int attr80 = 3;

  public static final int attr81 = 15;

  public static final int attr82 = 3;

  public static final int attr83 = 57;

  public static final int attr84 = 15;

  public static final int attr85 = 10;

  public static final int attr86 = 4;

  public static final int attr87 = 16;

  public static final int attr88 = 4;

  public static final int attr89 = 58;

  public static final int attr90 = 16;

  public static final int attr91 = 11;

  public static final int attr92 = 6;

  public static final int attr93 = 17;

  public static final int attr94 = 5;

  public static final int attr95 = 59;

  public static final int attr96 = 17;

  public static final int attr97 = 12;

  public static final int attr98 = 7;

  public static final int attr99 = 18;

  public static final int attr100 = 6;

  public static final int attr101 = 60;

  public static final int attr102 = 18;

  public static final int attr103 = 13;

  public static final int attr104 = 8;

  public static final int attr105 = 19;

  public static final int attr106 = 7;

  public static final int attr107 = 61;

  public static final int attr108 = 19;

  public static final int attr109 = 14;

  public static final int attr110 = 9;

  public static final int attr111 = 20;

  public static final int attr112 = 8;

  /**
   * 62 is the largest value among these constants; of the arrays below, only styleable32, with 63
   * entries, has an index that high.
   */
  public static final int attr113 = 62;

  public static final int attr114 = 20;

  public static final int attr115 = 15;

  public static final int attr116 = 9;

  public static final int attr117 = 21;

  public static final int attr118 = 16;

  public static final int attr119 = 0;

  public static final int attr120 = 0;

  public static final int attr121 = 10;

  public static final int attr122 = 0;

  public static final int attr123 = 22;

  public static final int attr124 = 1;

  public static final int attr125 = 11;

  public static final int attr126 = 1;

  public static final int attr127 = 23;

  public static final int attr128 = 0;

  public static final int attr129 = 2;

  public static final int attr130 = 0;

  public static final int attr131 = 12;

  public static final int attr132 = 2;

  public static final int attr133 = 24;

  public static final int attr134 = 1;

  public static final int attr135 = 3;

  public static final int attr136 = 13;

  public static final int attr137 = 25;

  public static final int attr138 = 4;

  public static final int attr139 = 0;

  public static final int attr140 = 14;

  public static final int attr141 = 26;

  public static final int attr142 = 0;

  public static final int attr143 = 5;

  public static final int attr144 = 15;

  public static final int attr145 = 0;

  public static final int attr146 = 27;

  public static final int attr147 = 1;

  public static final int attr148 = 6;

  public static final int attr149 = 0;

  public static final int attr150 = 16;

  public static final int attr151 = 1;

  public static final int attr152 = 28;

  public static final int attr153 = 7;

  public static final int attr154 = 1;

  public static final int attr155 = 17;

  public static final int attr156 = 2;

  public static final int attr157 = 29;

  public static final int attr158 = 0;

  public static final int attr159 = 8;

  public static final int attr160 = 2;

  public static final int attr161 = 18;

  public static final int attr162 = 3;

  public static final int attr163 = 30;

  public static final int attr164 = 9;

  public static final int attr165 = 3;

  public static final int attr166 = 19;

  public static final int attr167 = 31;

  public static final int attr168 = 0;

  public static final int attr169 = 4;

  public static final int attr170 = 20;

  public static final int attr171 = 5;

  public static final int attr172 = 32;

  public static final int attr173 = 1;

  public static final int attr174 = 0;

  public static final int attr175 = 5;

  public static final int attr176 = 21;

  public static final int attr177 = 6;

  public static final int attr178 = 33;

  public static final int attr179 = 1;

  public static final int attr180 = 6;

  public static final int attr181 = 22;

  public static final int attr182 = 7;

  public static final int attr183 = 34;

  public static final int attr184 = 0;

  public static final int attr185 = 7;

  public static final int attr186 = 23;

  public static final int attr187 = 35;

  public static final int attr188 = 1;

  public static final int attr189 = 0;

  public static final int attr190 = 8;

  public static final int attr191 = 24;

  public static final int attr192 = 0;

  public static final int attr193 = 36;

  public static final int attr194 = 2;

  public static final int attr195 = 1;

  public static final int attr196 = 9;

  public static final int attr197 = 25;

  public static final int attr198 = 1;

  public static final int attr199 = 37;

  public static final int attr200 = 26;

  public static final int attr201 = 39;

  /**
   * attr202, attr203 and attr204 are all 0, so once compiled into a caller they are the same
   * number and only the source name tells them apart.
   */
  public static final int attr202 = 0;

  public static final int attr203 = 0;

  public static final int attr204 = 0;

  public static final int attr205 = 27;

  public static final int attr206 = 0;

  public static final int attr207 = 40;

  public static final int attr208 = 1;

  public static final int attr209 = 1;

  public static final int attr210 = 28;

  public static final int attr211 = 1;

  /**
   * 41 is also the value of attr4, making these two constants equal; the same happens for 39 at
   * attr201 and attr269.
   */
  public static final int attr212 = 41;

  public static final int attr213 = 0;

  public static final int attr214 = 2;

  public static final int attr215 = 29;

  public static final int attr216 = 2;

  public static final int attr217 = 1;

  public static final int attr218 = 0;

  public static final int attr219 = 3;

  public static final int attr220 = 30;

  public static final int attr221 = 3;

  public static final int attr222 = 0;

  public static final int attr223 = 2;

  public static final int attr224 = 1;

  public static final int attr225 = 4;

  public static final int attr226 = 31;

  public static final int attr227 = 4;

  public static final int attr228 = 1;

  public static final int attr229 = 3;

  public static final int attr230 = 2;

  public static final int attr231 = 5;

  public static final int attr232 = 32;

  public static final int attr233 = 5;

  public static final int attr234 = 2;

  public static final int attr235 = 4;

  public static final int attr236 = 6;

  public static final int attr237 = 33;

  public static final int attr238 = 6;

  public static final int attr239 = 3;

  public static final int attr240 = 5;

  public static final int attr241 = 0;

  public static final int attr242 = 7;

  public static final int attr243 = 34;

  public static final int attr244 = 7;

  public static final int attr245 = 4;

  public static final int attr246 = 6;

  public static final int attr247 = 1;

  public static final int attr248 = 35;

  public static final int attr249 = 8;

  public static final int attr250 = 5;

  public static final int attr251 = 7;

  public static final int attr252 = 2;

  public static final int attr253 = 0;

  public static final int attr254 = 36;

  public static final int attr255 = 9;

  public static final int attr256 = 6;

  public static final int attr257 = 8;

  public static final int attr258 = 1;

  public static final int attr259 = 37;

  public static final int attr260 = 10;

  public static final int attr261 = 9;

  public static final int attr262 = 0;

  public static final int attr263 = 2;

  public static final int attr264 = 38;

  public static final int attr265 = 11;

  public static final int attr266 = 0;

  public static final int attr267 = 10;

  public static final int attr268 = 3;

  public static final int attr269 = 39;

  public static final int attr270 = 1;

  public static final int attr271 = 11;

  public static final int attr272 = 0;

  public static final int attr273 = 4;

  public static final int attr274 = 40;

  /**
   * Last of the constants; the names run from attr0 to attr275 without a gap, 276 in all.
   */
  public static final int attr275 = 4;

  /**
   * Eight entries at indices 0 to 7: three values below 0x7f000000, then five starting 0x7f04. Its
   * first value, 0x10100d4, also opens styleable14 and styleable24.
   */
  public static final int[] styleable0 = new int[] { 0x10100d4, 0x101048f, 0x1010540, 0x7f040132, 0x7f040146, 0x7f04020e, 0x7f04020f, 0x7f040309 };

  /**
   * Both values sit just below 0x7f04020e and 0x7f04020f, which appear in styleable0 at indices 5
   * and 6.
   */
  public static final int[] styleable1 = new int[] { 0x7f04020c, 0x7f04020d };

  /**
   * Thirteen entries, of which only index 0 is below 0x7f000000; the pair 0x7f0402de, 0x7f0402e1
   * at its end recurs in styleable3, styleable14, styleable20, styleable24 and styleable32.
   */
  public static final int[] styleable2 = new int[] { 0x1010440, 0x7f04004a, 0x7f040058, 0x7f040059, 0x7f04005a, 0x7f04005b, 0x7f04005c, 0x7f04005e, 0x7f04005f, 0x7f040060, 0x7f040181, 0x7f0402de, 0x7f0402e1 };

  /**
   * With 42 entries this is the second-longest array, after styleable32; the seven values below
   * 0x7f000000 occupy indices 0 to 6 and 0x7f040358 ends it at index 41.
   */
  public static final int[] styleable3 = new int[] { 0x1010034, 0x1010095, 0x1010098, 0x10100ab, 0x101011f, 0x101014f, 0x10101e5, 0x7f04008d, 0x7f04008e, 0x7f040091, 0x7f040092, 0x7f040094, 0x7f040095, 0x7f040096, 0x7f040098, 0x7f040099, 0x7f04009a, 0x7f04009b, 0x7f04009c, 0x7f04009d, 0x7f04009e, 0x7f0400a3, 0x7f0400a4, 0x7f0400a5, 0x7f0400a7, 0x7f0400b0, 0x7f0400b1, 0x7f0400b2, 0x7f0400b3, 0x7f0400b4, 0x7f0400b5, 0x7f0400b6, 0x7f04013d, 0x7f04018c, 0x7f040198, 0x7f04019c, 0x7f0402c1, 0x7f0402de, 0x7f0402e1, 0x7f0402e8, 0x7f040354, 0x7f040358 };

  /**
   * Seven entries; 0x7f0402dc and 0x7f0402ef also appear in styleable15, which holds three values.
   */
  public static final int[] styleable4 = new int[] { 0x7f04008c, 0x7f04009f, 0x7f0400a0, 0x7f0400a1, 0x7f0402dc, 0x7f0402ee, 0x7f0402ef };

  public static final int[] styleable5 = new int[] { 0x7f0400ac, 0x7f0400af };

  /**
   * Three entries; its middle value 0x7f04024e is the sole entry of styleable25.
   */
  public static final int[] styleable6 = new int[] { 0x7f0400ad, 0x7f04024e, 0x7f0402dd };

  /**
   * Seventeen entries, all starting 0x7f04, so none falls below 0x7f000000; the run 0x7f040148 to
   * 0x7f04014e fills indices 3 to 9.
   */
  public static final int[] styleable7 = new int[] { 0x7f0400bb, 0x7f0400bc, 0x7f0400eb, 0x7f040148, 0x7f040149, 0x7f04014a, 0x7f04014b, 0x7f04014c, 0x7f04014d, 0x7f04014e, 0x7f040259, 0x7f0402d3, 0x7f0402d5, 0x7f04030a, 0x7f04036d, 0x7f04036e, 0x7f040378 };

  public static final int[] styleable8 = new int[] { 0x7f0401d4, 0x7f0401d5 };

  public static final int[] styleable9 = new int[] { 0x7f040056, 0x7f040057 };

  /**
   * A one-entry array whose value matches index 0 of styleable9; being its own array object,
   * styleable10 == styleable9 is false.
   */
  public static final int[] styleable10 = new int[] { 0x7f040056 };

  public static final int[] styleable11 = new int[] { 0x7f0401bf, 0x7f040212 };

  public static final int[] styleable12 = new int[] { 0x1010109, 0x1010200, 0x7f04017e };

  /**
   * Single entry, so 0 is its only valid index.
   */
  public static final int[] styleable13 = new int[] { 0x1010220 };

  /**
   * Twenty-one entries; indices 1 to 4 hold the consecutive values 0x10101b7 to 0x10101ba, which
   * styleable17 repeats at indices 0 to 3.
   */
  public static final int[] styleable14 = new int[] { 0x10100d4, 0x10101b7, 0x10101b8, 0x10101b9, 0x10101ba, 0x10101e5, 0x7f04004a, 0x7f04004b, 0x7f0400f4, 0x7f040132, 0x7f040197, 0x7f040199, 0x7f04019a, 0x7f04019b, 0x7f04019d, 0x7f04019e, 0x7f0402c1, 0x7f0402de, 0x7f0402e1, 0x7f04030b, 0x7f04030c };

  public static final int[] styleable15 = new int[] { 0x7f04008b, 0x7f0402dc, 0x7f0402ef };

  /**
   * Ten entries: one value below 0x7f000000 at index 0, then nine starting 0x7f04, ending with the
   * run 0x7f0403ab to 0x7f0403ad at indices 7 to 9.
   */
  public static final int[] styleable16 = new int[] { 0x101020d, 0x7f04010c, 0x7f04010d, 0x7f04010e, 0x7f04010f, 0x7f04027b, 0x7f0402b0, 0x7f0403ab, 0x7f0403ac, 0x7f0403ad };

  public static final int[] styleable17 = new int[] { 0x10101b7, 0x10101b8, 0x10101b9, 0x10101ba, 0x7f0401af, 0x7f0401b8, 0x7f0401b9, 0x7f0401c0, 0x7f0401c1, 0x7f0401c5 };

  /**
   * Same two values as styleable19 on the next line, yet a distinct array: == between them is
   * false while java.util.Arrays.equals is true.
   */
  public static final int[] styleable18 = new int[] { 0x7f04007f, 0x7f040395 };

  public static final int[] styleable19 = new int[] { 0x7f04007f, 0x7f040395 };

  public static final int[] styleable20 = new int[] { 0x7f0402de, 0x7f0402e1 };

  /**
   * Differs from styleable22 only at index 0; indices 1 and 2 hold the same values in both.
   */
  public static final int[] styleable21 = new int[] { 0x10104b6, 0x101057f, 0x7f040211 };

  public static final int[] styleable22 = new int[] { 0x1010034, 0x101057f, 0x7f040211 };

  public static final int[] styleable23 = new int[] { 0x7f040276 };

  /**
   * Twenty-three entries, indices 0 to 22; 0x7f0401b8 and 0x7f0401b9 at indices 11 and 12 also
   * appear in styleable17 at indices 5 and 6.
   */
  public static final int[] styleable24 = new int[] { 0x10100d4, 0x10100dd, 0x101011f, 0x7f040132, 0x7f040185, 0x7f0401ae, 0x7f0401b0, 0x7f0401b2, 0x7f0401b3, 0x7f0401b4, 0x7f0401b5, 0x7f0401b8, 0x7f0401b9, 0x7f0401ba, 0x7f0401bb, 0x7f0401bc, 0x7f0401bd, 0x7f0401be, 0x7f0401c2, 0x7f0401c5, 0x7f04025e, 0x7f0402de, 0x7f0402e1 };

  public static final int[] styleable25 = new int[] { 0x7f04024e };

  public static final int[] styleable26 = new int[] { 0x7f0401ab };

  public static final int[] styleable27 = new int[] { 0x7f04005d };

  /**
   * Ten entries with one value skipped: 0x7f0400f4 is absent between 0x7f0400f3 at index 4 and
   * 0x7f0400f5 at index 5, though it does appear in styleable14 at index 8.
   */
  public static final int[] styleable28 = new int[] { 0x7f0400ef, 0x7f0400f0, 0x7f0400f1, 0x7f0400f2, 0x7f0400f3, 0x7f0400f5, 0x7f0400f6, 0x7f0400f7, 0x7f0400f8, 0x7f0400f9 };

  /**
   * Eight entries; 0x7f04004a and 0x7f04004b at indices 4 and 5 also sit at indices 6 and 7 of
   * styleable14.
   */
  public static final int[] styleable29 = new int[] { 0x101011f, 0x7f040022, 0x7f040032, 0x7f040047, 0x7f04004a, 0x7f04004b, 0x7f040132, 0x7f040254 };

  /**
   * Sixteen entries: twelve below 0x7f000000 at indices 0 to 11, then four starting 0x7f04 at
   * indices 12 to 15.
   */
  public static final int[] styleable30 = new int[] { 0x1010095, 0x1010096, 0x1010097, 0x1010098, 0x101009a, 0x101009b, 0x1010161, 0x1010162, 0x1010163, 0x1010164, 0x10103ac, 0x1010585, 0x7f040173, 0x7f04017c, 0x7f04033b, 0x7f040357 };

  public static final int[] styleable31 = new int[] { 0x7f040355 };

  /**
   * The longest array, 63 entries at indices 0 to 62, with three values below 0x7f000000 first; 62
   * matches attr113, the largest int constant in the class.
   */
  public static final int[] styleable32 = new int[] { 0x101000e, 0x101009a, 0x1010150, 0x7f040067, 0x7f040068, 0x7f040069, 0x7f04006a, 0x7f04006b, 0x7f04006c, 0x7f04006d, 0x7f04006e, 0x7f04006f, 0x7f040070, 0x7f040071, 0x7f0400fa, 0x7f0400fb, 0x7f0400fc, 0x7f0400fd, 0x7f0400fe, 0x7f0400ff, 0x7f040135, 0x7f040136, 0x7f040137, 0x7f040138, 0x7f040139, 0x7f04013a, 0x7f04013e, 0x7f04013f, 0x7f040140, 0x7f040141, 0x7f040142, 0x7f040143, 0x7f040144, 0x7f040147, 0x7f040187, 0x7f040188, 0x7f040189, 0x7f04018a, 0x7f04018f, 0x7f040190, 0x7f040191, 0x7f040192, 0x7f040290, 0x7f040291, 0x7f040292, 0x7f040293, 0x7f040294, 0x7f04029d, 0x7f04029e, 0x7f04029f, 0x7f0402a5, 0x7f0402a6, 0x7f0402a7, 0x7f0402de, 0x7f0402e1, 0x7f0402fd, 0x7f0402fe, 0x7f0402ff, 0x7f040300, 0x7f040301, 0x7f040313, 0x7f040314, 0x7f040315 };

  /**
   * Last array, three entries; its first value 0x1010034 also begins styleable3 and styleable22.
   */
  public static final int[] styleable33 = new int[] { 0x1010034, 0x7f04013b, 0x7f04013c };
}
