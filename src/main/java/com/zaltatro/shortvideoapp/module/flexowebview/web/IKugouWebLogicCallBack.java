package com.zaltatro.shortvideoapp.module.flexowebview.web;

/**
 * A page logic of the web screen, called through the web callback it is given.
 */
public interface IKugouWebLogicCallBack {
}
