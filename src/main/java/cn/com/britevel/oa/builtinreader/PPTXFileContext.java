/*
 * Parses an extracted PPTX folder into a cached description of the presentation. It first reads
 * ppt/_rels/presentation.xml.rels into a map from relationship Id to Target. It then streams
 * ppt/presentation.xml and fills the slide-master, notes-master, handout-master and slide lists,
 * resolving each r:id to its target, and reads the slide and notes sizes. The result is held in
 * one static instance: only the first successful call to newInstance parses, and every later call
 * returns that same object whatever path it passes. Parse and I/O errors are printed and leave the
 * instance partly filled.
 */
package cn.com.britevel.oa.builtinreader;

import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * to get ppt Context Entity
 */

public class PPTXFileContext {
    /**
     * 常用尺寸
     *
     */
    public final static int baseSize = 12706 ;
    /**
     * 文件Context
     */
    public List<R_ID_Entity> sldMasterIdLst ;
    /**
     * Stays null unless a sldSz tag with at least two attributes is read.
     */
    public SzEntity sldSz ;

    public List<R_ID_Entity> notesMasterIdLst ;
    public SzEntity notesSz ;


    public List<R_ID_Entity> handoutMasterIdLst ;

    public List<R_ID_Entity> sldIdLst ;


    /**
     * Shared by all callers. It is set at the start of the first parse and never reset.
     */
    private static PPTXFileContext context;
    /**
     * Relationship Id to Target, filled before presentation.xml is read so that each r:id can be
     * resolved as its tag is met.
     */
    private static Map<String,String> r_presentation_maps ;
    /**
     * Namespace of the r: prefix. The parser resolves namespaces, so r:id is found by this URI.
     */
    private static final String R_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";



    /**
     * The lists start empty, so a failed or skipped parse still leaves empty lists rather than
     * nulls.
     */
    private PPTXFileContext() {
        sldMasterIdLst = new ArrayList<>() ;
        notesMasterIdLst = new ArrayList<>() ;
        handoutMasterIdLst = new ArrayList<>() ;
        sldIdLst = new ArrayList<>() ;
    }

    /**
     * PPTX请使用此方法
     * @param pptExtraFileRoot
     */
    public static PPTXFileContext newInstance(String pptExtraFileRoot) {


        // A null or empty root returns null and parses nothing.
        if(TextUtils.isEmpty(pptExtraFileRoot))
            return null ;


        // Returns the cached instance even when pptExtraFileRoot differs from the root first
        // parsed.
        getMainInfo(pptExtraFileRoot);
        return context ;
    }

    /**
     * 获取主要信息（仅在首次创建时解析）
     */

    private static void  getMainInfo(String pptExtraFileRoot) {
        // Guards against a second parse; the cached instance wins.
        if(null != context)
            return ;
        // The instance is created before the folder is checked, so a missing ppt folder caches an
        // empty instance for good.
        context = new PPTXFileContext() ;

        File ppt_root_dir = new File(pptExtraFileRoot+ File.separator+"ppt" + File.separator) ;
        if(!ppt_root_dir.exists())
            return ;


        File presentation  = new File(ppt_root_dir.getAbsolutePath(),"presentation.xml") ;
        // Resolves to <root>/ppt/_rels/presentation.xml.rels.
        File r_presentation =  new File(ppt_root_dir.getAbsolutePath()+File.separator+"_rels"+File.separator,"presentation.xml.rels") ;


        XmlPullParser mXmlPullParser = Xml.newPullParser();
        FileInputStream presentationIn = null;

        try {

            // Each flag is true only between the start and end tag of its list, so an id tag is
            // recorded only inside its own list.
            boolean stepInSldMasterIdLst =false ;
            boolean stepInNotesMasterIdLst =false ;
            boolean stepInHandoutMasterIdLst =false ;
            boolean stepInSldIdLst =false ;

            // Opening a missing rels file throws FileNotFoundException, an IOException caught
            // below, so presentation.xml is then never read.
            r_presentation_maps = parserRelationships(r_presentation);

            presentationIn = new FileInputStream(presentation);
            mXmlPullParser.setInput(presentationIn, "utf-8");
            int mEventType = mXmlPullParser.getEventType();
            while (mEventType != XmlPullParser.END_DOCUMENT) {
                // Text events have no name. equalsIgnoreCase(null) is false, so they match no
                // branch.
                String tagName  = mXmlPullParser.getName();

                switch (mEventType) {

                    case XmlPullParser.START_TAG:
                        if("sldMasterIdLst".equalsIgnoreCase(tagName)){
                            stepInSldMasterIdLst =true ;
                        }else if("notesMasterIdLst".equalsIgnoreCase(tagName)){
                            stepInNotesMasterIdLst =true ;
                        }else if("handoutMasterIdLst".equalsIgnoreCase(tagName)){
                            stepInHandoutMasterIdLst =true ;
                        }else if("sldIdLst".equalsIgnoreCase(tagName)){
                            stepInSldIdLst =true ;
                        }else if("sldMasterId".equalsIgnoreCase(tagName)){
                            // Requires at least two attributes, the plain id and r:id. Notes and
                            // handout master tags carry only r:id, so for them one attribute is
                            // enough.
                            if(stepInSldMasterIdLst && mXmlPullParser.getAttributeCount()>1){
                                String id = mXmlPullParser.getAttributeValue(null,"id") ;
                                String r_id = mXmlPullParser.getAttributeValue(R_NS,"id") ;
                                R_ID_Entity mRIdEntity = new R_ID_Entity() ;
                                mRIdEntity.id = id ;
                                mRIdEntity.r_id = r_id ;

                                // target is null when the r:id has no Relationship entry.
                                mRIdEntity.target =  r_presentation_maps.get(mRIdEntity.r_id) ;
                                context.sldMasterIdLst.add(mRIdEntity) ;
                            }
                        }else if("notesMasterId".equalsIgnoreCase(tagName)){
                            if(stepInNotesMasterIdLst && mXmlPullParser.getAttributeCount()>0){
                                String r_id = mXmlPullParser.getAttributeValue(R_NS,"id") ;
                                R_ID_Entity mRIdEntity = new R_ID_Entity() ;
                                mRIdEntity.r_id = r_id ;

                                // Notes-master entries keep id null; only r_id and target are set.
                                mRIdEntity.target =  r_presentation_maps.get(r_id) ;

                                context.notesMasterIdLst.add(mRIdEntity) ;
                            }
                        }else if("handoutMasterId".equalsIgnoreCase(tagName)){
                            if(stepInHandoutMasterIdLst && mXmlPullParser.getAttributeCount()>0){
                                String r_id = mXmlPullParser.getAttributeValue(R_NS,"id") ;
                                R_ID_Entity mRIdEntity = new R_ID_Entity() ;
                                mRIdEntity.r_id = r_id ;

                                mRIdEntity.target =  r_presentation_maps.get(r_id) ;
                                context.handoutMasterIdLst.add(mRIdEntity) ;
                            }
                        }else if("sldId".equalsIgnoreCase(tagName)) {
                            if (stepInSldIdLst && mXmlPullParser.getAttributeCount() > 1) {
                                String id = mXmlPullParser.getAttributeValue(null, "id");
                                String r_id = mXmlPullParser.getAttributeValue(R_NS, "id");
                                R_ID_Entity mRIdEntity = new R_ID_Entity();
                                mRIdEntity.id = id;
                                mRIdEntity.r_id = r_id;

                                mRIdEntity.target = r_presentation_maps.get(mRIdEntity.r_id);
                                context.sldIdLst.add(mRIdEntity);
                            }

                        }else if("sldSz".equalsIgnoreCase(tagName)){
                            if(mXmlPullParser.getAttributeCount()>1){
                                SzEntity mSzEntity = new SzEntity() ;
                                mSzEntity.x_cx =  mXmlPullParser.getAttributeValue(null, "cx") ;
                                mSzEntity.y_cy =  mXmlPullParser.getAttributeValue(null, "cy") ;
                                // Integer division drops the remainder: cx 9144000 / 12706 = 719
                                // and cy 6858000 / 12706 = 539. A missing or non-numeric value
                                // throws NumberFormatException, which neither catch handles, so it
                                // propagates out of newInstance with the instance already cached.
                                mSzEntity.x_cx = ""+(Integer.parseInt(mSzEntity.x_cx)/baseSize);
                                mSzEntity.y_cy = ""+(Integer.parseInt(mSzEntity.y_cy)/baseSize) ;


                                context.sldSz = mSzEntity ;
                            }
                        }else if("notesSz".equalsIgnoreCase(tagName)){
                            if(mXmlPullParser.getAttributeCount()>1){
                                SzEntity mSzEntity = new SzEntity() ;
                                mSzEntity.x_cx =  mXmlPullParser.getAttributeValue(null, "cx") ;
                                mSzEntity.y_cy =  mXmlPullParser.getAttributeValue(null, "cy") ;
                                mSzEntity.x_cx = ""+(Integer.parseInt(mSzEntity.x_cx)/baseSize);
                                // Scaled the same way as the slide size.
                                mSzEntity.y_cy = ""+(Integer.parseInt(mSzEntity.y_cy)/baseSize) ;
                                context.notesSz = mSzEntity ;
                            }
                        }


                        break;
                    // Closing a list clears its flag, so id tags after it are ignored.
                    case XmlPullParser.END_TAG:
                        if("sldMasterIdLst".equalsIgnoreCase(tagName)){
                            stepInSldMasterIdLst =false ;
                        }else if("notesMasterIdLst".equalsIgnoreCase(tagName)){
                            stepInNotesMasterIdLst =false ;
                        }else if("handoutMasterIdLst".equalsIgnoreCase(tagName)){
                            stepInHandoutMasterIdLst =false ;
                        }else if("sldIdLst".equalsIgnoreCase(tagName)){
                            stepInSldIdLst =false ;
                        }

                        break;
                    default:
                        break;
                }
                mEventType = mXmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // presentationIn stays null if the rels parse failed first, so the stream is closed
            // only when it was opened.
            if (presentationIn != null) {
                try {
                    presentationIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 解析关系文件
     */

    private static Map<String,String>  parserRelationships(File r_presentation) throws IOException, XmlPullParserException {

        Map<String,String> tmp =new HashMap<>() ;


        XmlPullParser mXmlPullParser = Xml.newPullParser();
        // Opened before the try, so a failed open has nothing to close and the exception goes
        // straight to the caller.
        FileInputStream relsIn = new FileInputStream(r_presentation);
        try {
        mXmlPullParser.setInput(relsIn, "utf-8");
        int mEventType = mXmlPullParser.getEventType();
        while (mEventType != XmlPullParser.END_DOCUMENT) {
            String tagName  = mXmlPullParser.getName();

            switch (mEventType) {

                case XmlPullParser.START_TAG:
                    // Attribute names are matched case-sensitively as "Id" and "Target". A
                    // repeated Id overwrites the earlier target.
                    if("Relationship".equalsIgnoreCase(tagName)){

                        String id = mXmlPullParser.getAttributeValue(null, "Id") ;
                        String target = mXmlPullParser.getAttributeValue(null, "Target") ;

                        tmp.put(id,target) ;

                    }


                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            mEventType = mXmlPullParser.next();
        }
        } finally {
            // Closed in finally so the file is released even when parsing throws.
            relsIn.close();
        }

        return tmp ;
    }


    /**
     * id + rid 实体
     */
    public static class R_ID_Entity{
        /**
         * id is the numeric attribute from presentation.xml, r_id is the relationship key, and
         * target is the mapped Target value from the rels file.
         */
        public String id ;
        public String r_id ;
        public String target ;
    }


    /**
     * 尺寸实体
     */
    public static class SzEntity{
        /**
         * Each value is a decimal string of the size after integer division by baseSize.
         */
        public String x_cx ;
        public String y_cy ;
    }
}
