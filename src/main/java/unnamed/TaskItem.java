package unnamed;

public final class TaskItem {
  public int kind;
  public int taskId;
  public String title;
  public String text;
  public int state;

  public TaskItem(int id, int kind, String title, String text) {
    taskId = id;
    this.kind = kind;
    this.title = title;
    this.text = text;
  }

  public final String toString() {
    return title;
  }

  public final void complete() {
    try {
      state = 2;
      if (kind == 0 && title.indexOf("正版验证") == -1) {
        String string = normalizeName(title);
        GameData.pending.addElement(new WrappedText(new StringBuffer().append("任务").append(string).append("完成").toString()));
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public final void claimReward() {
    state = 1;
    if (kind == 0 && title.indexOf("正版验证") == -1) {
      String string = normalizeName(title);
      GameData.pending.addElement(new WrappedText(new StringBuffer().append("领取任务：").append(string).toString()));
    }
    for (int i = 0; i < PetMenuScreen.selectedTaskIds.size(); i++) {
      if (Integer.parseInt(PetMenuScreen.selectedTaskIds.elementAt(i).toString()) == taskId) return;
    }

    PetMenuScreen.selectedTaskIds.addElement(new StringBuffer().append("").append(taskId).toString());
  }

  public String normalizeName(String string) {
    String string2 = string;
    if (string.indexOf("沈浩轩") != -1) string2 = replaceWord(string2, "沈浩轩", "玄天宗");
    if (string2.indexOf("沈皓轩") != -1) string2 = replaceWord(string2, "沈皓轩", "玄天宗");
    if (string2.indexOf("沈天宗") != -1) string2 = replaceWord(string2, "沈天宗", "玄天宗");
    if (string2.indexOf("沈公子") != -1) string2 = replaceWord(string2, "沈公子", "玄公子");
    if (string2.indexOf("石燕") != -1) string2 = replaceWord(string2, "石燕", "燕南天");
    if (string2.indexOf("浩轩") != -1) string2 = replaceWord(string2, "浩轩", "天宗");
    if (string2.indexOf("皓轩") != -1) string2 = replaceWord(string2, "皓轩", "天宗");
    if (string2.indexOf("石长老") != -1) string2 = replaceWord(string2, "石长老", "燕南天");
    if (string2.indexOf("绮芙") != -1) string2 = replaceWord(string2, "绮芙", "卿漪");
    if (string2.indexOf("王生") != -1) string2 = replaceWord(string2, "王生", "王安旭");
    return string2;
  }

  private String replaceWord(String string, String string2, String string3) {
    String prefix = string.substring(0, string.indexOf(string2));
    String suffix = string.substring(string.indexOf(string2) + string2.length(), string.length());
    String result = new StringBuffer().append(prefix).append(string3).append(suffix).toString();
    if (result.indexOf(string2) != -1) result = replaceWord(result, string2, string3);
    return result;
  }
}
