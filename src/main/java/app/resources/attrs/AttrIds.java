/*
 * Holds fixed tables of integer resource IDs, one public static final array per widget or UI
 * element name, with no logic. The class is abstract and has only static fields, so it is used
 * through those fields and never instantiated here. Several arrays share IDs, so changing one ID
 * can mean editing each array that lists it. Each literal array lists its IDs in ascending order
 * without repeats.
 */
package app.resources.attrs;

public abstract class AttrIds {
   /**
    * 27 entries in ascending order; inserting one shifts the position of every later entry.
    */
   public static final int[] fabAttrs = new int[]{
      2130968636,
      2130968648,
      2130968658,
      2130968659,
      2130968660,
      2130968661,
      2130968662,
      2130968664,
      2130968665,
      2130968666,
      2130968667,
      2130968668,
      2130968669,
      2130968670,
      2130968671,
      2130968672,
      2130968673,
      2130968674,
      2130969122,
      2130969123,
      2130969191,
      2130969347,
      2130969351,
      2130969426,
      2130969428,
      2130969789,
      2130969790
   };
   /**
    * Its last two IDs, 2130969520 and 2130969528, are exactly expandableAttrs, and that pair also
    * appears in many other arrays here, such as bottomNavAttrs, cardAttrs and themeAttrs.
    */
   public static final int[] chipGroupAttrs = new int[]{16843072, 2130968880, 2130969158, 2130969520, 2130969528};
   /**
    * 24 entries; its first five IDs are also the first five of listAttrs.
    */
   public static final int[] bottomNavAttrs = new int[]{
      16843039,
      16843040,
      16843840,
      2130968656,
      2130968681,
      2130968682,
      2130968683,
      2130968684,
      2130968685,
      2130968687,
      2130968688,
      2130968689,
      2130968690,
      2130969100,
      2130969294,
      2130969295,
      2130969296,
      2130969439,
      2130969441,
      2130969442,
      2130969446,
      2130969520,
      2130969528,
      2130969532
   };
   /**
    * 42 entries; 2130969004 and 2130969112 also appear in appBarAttrs.
    */
   public static final int[] toolbarAttrs = new int[]{
      16842804,
      16842901,
      16842904,
      16842923,
      16843039,
      16843087,
      16843237,
      2130968757,
      2130968758,
      2130968762,
      2130968763,
      2130968766,
      2130968767,
      2130968768,
      2130968770,
      2130968771,
      2130968772,
      2130968773,
      2130968774,
      2130968775,
      2130968776,
      2130968781,
      2130968782,
      2130968783,
      2130968785,
      2130968799,
      2130968800,
      2130968801,
      2130968802,
      2130968803,
      2130968804,
      2130968805,
      2130969004,
      2130969112,
      2130969126,
      2130969130,
      2130969501,
      2130969520,
      2130969528,
      2130969537,
      2130969688,
      2130969703
   };
   public static final int[] switchAttrs = new int[]{2130968795, 2130968798};
   /**
    * 2130969325 here is also the only entry of chipAttrs.
    */
   public static final int[] sliderAttrs = new int[]{2130968796, 2130969325, 2130969518};
   /**
    * Its first ID, 2130968679, is the only entry of searchBarAttrs.
    */
   public static final int[] badgeAttrs = new int[]{2130968679, 2130968680};
   public static final int[] appBarAttrs = new int[]{
      16842766,
      2130968656,
      2130968657,
      2130968694,
      2130968988,
      2130969004,
      2130969041,
      2130969042,
      2130969112,
      2130969124,
      2130969349,
      2130969476,
      2130969501,
      2130969520,
      2130969528,
      2130969537,
      2130969785
   };
   public static final int[] searchBarAttrs = new int[]{2130968679};
   public static final int[] tabAttrs = new int[]{16843017, 16843264, 2130969097};
   /**
    * Not a literal: this field refers to the Material library's MaterialAlertDialog styleable
    * array, so both names point at the same array object, and its contents and order come from
    * that library.
    */
   public static final int[] checkBoxAttrs = com.google.android.material.R.styleable.MaterialAlertDialog;
   public static final int[] progressAttrs = new int[]{16843296, 16843916, 2130968980, 2130969545, 2130969546, 2130969547, 2130969548};
   /**
    * 22 entries; its IDs 16843191 to 16843194 are also the first four of buttonAttrs.
    */
   public static final int[] cardAttrs = new int[]{
      16842964,
      16843191,
      16843192,
      16843193,
      16843194,
      16843237,
      2130968656,
      2130968657,
      2130968913,
      2130968988,
      2130969125,
      2130969127,
      2130969128,
      2130969129,
      2130969131,
      2130969132,
      2130969501,
      2130969520,
      2130969528,
      2130969589,
      2130969590,
      2130969749
   };
   public static final int[] textInputAttrs = new int[]{16842766, 2130968755, 2130969517, 2130969551};
   public static final int[] navigationAttrs = new int[]{
      16843277,
      2130968656,
      2130968940,
      2130968941,
      2130968942,
      2130968943,
      2130969425,
      2130969486,
      2130969815,
      2130969816,
      2130969817
   };
   public static final int[] buttonAttrs = new int[]{16843191, 16843192, 16843193, 16843194, 2130969156, 2130969168, 2130969169, 2130969176, 2130969177, 2130969182};
   /**
    * spinnerAttrs lists two of these IDs, 2130968728 and 2130969787, so a change to either belongs
    * in both arrays.
    */
   public static final int[] dialogAttrs = new int[]{16843015, 2130968719, 2130968721, 2130968723, 2130968724, 2130968728, 2130968749, 2130968764, 2130969005, 2130969012, 2130969787};
   public static final int[] spinnerAttrs = new int[]{2130968728, 2130969787};
   public static final int[] expandableAttrs = new int[]{2130969520, 2130969528};
   /**
    * Shares its last two IDs, 16844159 and 2130969271, with menuAttrs.
    */
   public static final int[] toggleAttrs = new int[]{16843958, 16844159, 2130969271};
   public static final int[] menuAttrs = new int[]{16842804, 16844159, 2130969271};
   public static final int[] radioAttrs = new int[]{2130969290, 2130969292, 2130969419, 2130969598, 2130969735};
   public static final int[] rangeAttrs = new int[]{16843093, 16843097, 16843173, 2130969293, 2130969520};
   public static final int[] imageAttrs = new int[]{
      2130968614,
      2130968656,
      2130968988,
      2130969154,
      2130969155,
      2130969160,
      2130969161,
      2130969165,
      2130969166,
      2130969167,
      2130969179,
      2130969180,
      2130969181,
      2130969182,
      2130969190,
      2130969355
   };
   public static final int[] chipAttrs = new int[]{2130969325};
   public static final int[] scrollAttrs = new int[]{2130968686};
   public static final int[] shapeAttrs = new int[]{2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918};
   public static final int[] listAttrs = new int[]{16843039, 16843040, 16843840, 2130968656, 2130968681, 2130968907, 2130969520, 2130969528};
   public static final int[] viewAttrs = new int[]{
      16843039,
      2130968612,
      2130968629,
      2130968653,
      2130968656,
      2130968657,
      2130968988,
      2130969345,
      2130969520,
      2130969528
   };
   public static final int[] textAttrs = new int[]{
      16842901,
      16842902,
      16842903,
      16842904,
      16842906,
      16842907,
      16843105,
      16843106,
      16843107,
      16843108,
      16843692,
      16844165,
      2130969084,
      2130969093,
      2130969643,
      2130969698
   };
   public static final int[] panelAttrs = new int[]{2130969693};
   /**
    * 74 entries, the longest array here; an insertion keeps its ascending order only if placed by
    * value.
    */
   public static final int[] themeAttrs = new int[]{
      16842766,
      16842906,
      16843039,
      16843071,
      16843088,
      16843095,
      16843098,
      2130968702,
      2130968703,
      2130968704,
      2130968705,
      2130968706,
      2130968707,
      2130968708,
      2130968709,
      2130968710,
      2130968711,
      2130968712,
      2130968919,
      2130968920,
      2130968921,
      2130968922,
      2130968923,
      2130968924,
      2130968927,
      2130968928,
      2130968994,
      2130968995,
      2130968996,
      2130968997,
      2130968998,
      2130968999,
      2130969000,
      2130969001,
      2130969006,
      2130969007,
      2130969008,
      2130969009,
      2130969010,
      2130969011,
      2130969013,
      2130969014,
      2130969017,
      2130969107,
      2130969108,
      2130969109,
      2130969110,
      2130969116,
      2130969117,
      2130969118,
      2130969119,
      2130969450,
      2130969451,
      2130969452,
      2130969453,
      2130969454,
      2130969463,
      2130969464,
      2130969465,
      2130969472,
      2130969473,
      2130969474,
      2130969520,
      2130969528,
      2130969570,
      2130969571,
      2130969572,
      2130969573,
      2130969574,
      2130969575,
      2130969576,
      2130969602,
      2130969603,
      2130969604
   };
   /**
    * Like every field here, this array is public, and any caller can write its elements; every
    * other reader then sees the change.
    */
   public static final int[] sheetAttrs = new int[]{16842804, 2130969002, 2130969003};
}
