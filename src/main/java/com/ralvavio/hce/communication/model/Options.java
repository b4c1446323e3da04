package com.ralvavio.hce.communication.model;

import android.text.TextUtils;

import java.util.List;

public class Options {

  private List<Option> option;

  public List<Option> getOption() {
    return option;
  }

  public void setOption(List<Option> option) {
    this.option = option;
  }

  @Override
  public String toString() {
    // option must be set before this is called, since join iterates it. Each element is printed
    // through its own toString.
    return TextUtils.join(", ", option);
  }
}
