package com.bravitra.agplove53.y2014.nyjbus;

/**
 *
 * 키보드를 숨기는 이벤트를 날릴 때 사용 됨.
 *
 * */
public interface KeyboardHideListener {

    /**
     * Same signature as KeyboardHideCallback, but the two types are not interchangeable.
     */
    public void callHideKeyboard();

}
