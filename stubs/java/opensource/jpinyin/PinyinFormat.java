// Stand-in for opensource.jpinyin.PinyinFormat (an old JPinyin package, not served by any registry):
// the formats that PinyinHelper hands on to the served com.github.stuxuhai:jpinyin.
package opensource.jpinyin;

public enum PinyinFormat {
    WITHOUT_TONE
}
