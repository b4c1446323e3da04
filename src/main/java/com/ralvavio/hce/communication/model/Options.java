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
    // An unset option list prints as an empty string. Each element is printed
    // through its own toString.
    return option == null ? "" : TextUtils.join(", ", option);
  }
}
