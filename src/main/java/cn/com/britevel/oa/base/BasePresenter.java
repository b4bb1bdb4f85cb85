/*
 * Contract for presenters: start begins their work.
 */
package cn.com.britevel.oa.base;

/**
 * 抽象Presenter接口
 */

public interface BasePresenter {

    void start();
}
