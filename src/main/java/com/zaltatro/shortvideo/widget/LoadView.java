/*
 * Callbacks a view implements to show a loading state or an error message.
 */
package com.zaltatro.shortvideo.widget;

public interface LoadView {
  /**
   * 显示加载中.
   */
  void showLoading();

  /**
   * 显示各种错误.
   */
  void showError(String error);
}
