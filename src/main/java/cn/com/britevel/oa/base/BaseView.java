/*
 * Contract for views that are handed a presenter of type T.
 */
package cn.com.britevel.oa.base;

/**
 * 抽象V层接口
 */

public interface BaseView<T> {

    void setPresenter(T presenter);

}
