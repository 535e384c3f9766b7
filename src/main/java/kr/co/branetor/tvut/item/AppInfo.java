/*
 * Plain holder of public string fields, each page field paired with an Eng one, plus a nested
 * AndroidVersion record of four strings.
 */
package kr.co.branetor.tvut.item;

public class AppInfo {

    public String mainPage;
    public String mainPageEng;
    public String popupPage;
    public String popupPageEng;
    public AndroidVersion androidVersion;

    public class AndroidVersion {
        public String version;
        public String regDate;
        public String versionSeq;
        public String mandatory;
    }

    public AppInfo() {

    }
}
