/*
 * A menu row that inflates its own layout, then fills its image, name, completeness label and
 * optional arrow from XML attributes. Only the two-argument constructor does this work. It runs in
 * the order: read attributes, find children, then display, since the display step needs both
 * earlier results.
 */
package cn.com.britevel.oa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.britevel.oa.R;

/**
 * 自定义item，业务菜单
 */
public class MineBusinessItem extends RelativeLayout {

    /**
     * Result of inflating with attachToRoot true, which is this layout itself, so lookups search
     * its inflated children.
     */
    private View mInflate;
    private Context mContext;
    private Drawable mArrowImg;
    private ImageView mArrow;
    private TextView mIntegrity;
    private TextView mBisItemName;
    private ImageView mBisItemImg;
    private String mIntegrityText;
    private String mItemName;
    private Drawable mItemView;
    /**
     * Raw visibility code read from XML, mapped to a View visibility in initData.
     */
    private Integer mIntegrityVisibily;

    public String getIntegrityText() {
        return mIntegrityText;
    }

    /**
     * Formats and stores the label, e.g. 80 becomes 完整度：80%. The TextView keeps the text initData
     * gave it.
     */
    public void setIntegrityText(int integrityText) {
        this.mIntegrityText = "完整度：" + integrityText + "%";
    }

    public MineBusinessItem(Context context) {
        super(context);
    }

    public MineBusinessItem(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflate = LayoutInflater.from(context).inflate(R.layout.mine_business_item, this, true);
        init(attrs);
    }


    public MineBusinessItem(Context context,
                            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs) {
        initAttrs(attrs);
        initView();
        initData();
    }

    /**
     * 属性值获取
     * @param attrs
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.MineBusinessItem);
        mItemView = typedArray.getDrawable(R.styleable.MineBusinessItem_mbi1Image);
        typedArray.getDrawable(R.styleable.MineBusinessItem_mbi1Image);
        mItemName = typedArray.getString(R.styleable.MineBusinessItem_mbi2Name);
        mIntegrityText = typedArray.getString(R.styleable.MineBusinessItem_mbi3Integrity);
        mArrowImg = typedArray.getDrawable(R.styleable.MineBusinessItem_mbi5Arrow);
        mIntegrityVisibily = typedArray.getInteger(R.styleable.MineBusinessItem_mbi4IntegrityVisibility, -1);
        // Recycled once every value has been copied out; the TypedArray must not be read after
        // this.
        typedArray.recycle();
    }

    /**
     * 属性值赋值显示
     */
    private void initData() {
        mBisItemImg.setImageDrawable(mItemView);
        // Without the attribute, the arrow keeps whatever image the inflated layout gives it.
        if (mArrowImg != null) {
            mArrow.setImageDrawable(mArrowImg);
        }
        mBisItemName.setText(mItemName);
        mIntegrity.setText(mIntegrityText);
        // 1 shows the label and 2 hides it but keeps its space. Any other value, including the -1
        // returned when the attribute is absent, removes it from layout.
        switch (mIntegrityVisibily) {
            case 1:
                mIntegrity.setVisibility(View.VISIBLE);
                break;
            case 2:
                mIntegrity.setVisibility(View.INVISIBLE);
                break;
            default:
                mIntegrity.setVisibility(View.GONE);
        }

    }

    /**
     * 查找布局中的子控件
     */
    private void initView() {
        // These IDs must exist in mine_business_item. A missing one yields null, and initData
        // would then throw on it.
        mBisItemImg = (ImageView) mInflate.findViewById(R.id.iv_mine_bussiness_item_img);
        mBisItemName = (TextView) mInflate.findViewById(R.id.tv_mine_business_item_name);
        mIntegrity = (TextView) mInflate.findViewById(R.id.tv_mine_business_item_integrity);
        mArrow = (ImageView) mInflate.findViewById(R.id.iv_mine_business_allow);
    }

}
