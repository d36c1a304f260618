/*
 * Task entry with a kind, an id, a title, a text and a state. complete sets state 2 and
 * claimReward sets state 1. For kind 0 tasks whose title lacks a fixed marker, each of them queues
 * a toast built from the title after normalizeName rewrites a fixed set of words in it.
 * claimReward also records the id as a string in PetMenuScreen.selectedTaskIds unless it is
 * already there.
 */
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
        String shownTitle = normalizeName(title);
        GameData.toastQueue.addElement(new WrappedText(new StringBuffer().append("任务").append(shownTitle).append("完成").toString()));
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public final void claimReward() {
    state = 1;
    if (kind == 0 && title.indexOf("正版验证") == -1) {
      String shownTitle = normalizeName(title);
      GameData.toastQueue.addElement(new WrappedText(new StringBuffer().append("领取任务：").append(shownTitle).toString()));
    }
    for (int i = 0; i < PetMenuScreen.selectedTaskIds.size(); i++) {
      // Stored ids are strings, so each one is parsed back to an int for the comparison; a match
      // returns early, which prevents a duplicate entry.
      if (Integer.parseInt(PetMenuScreen.selectedTaskIds.elementAt(i).toString()) == taskId) return;
    }

    PetMenuScreen.selectedTaskIds.addElement(new StringBuffer().append("").append(taskId).toString());
  }

  /**
   * Applies the ten replacements in a fixed order, each one on the result of the previous, and
   * checks each word before replacing it, since replaceWord needs the word to be present.
   */
  public String normalizeName(String name) {
    String result = name;
    if (name.indexOf("沈浩轩") != -1) result = replaceWord(result, "沈浩轩", "玄天宗");
    if (result.indexOf("沈皓轩") != -1) result = replaceWord(result, "沈皓轩", "玄天宗");
    if (result.indexOf("沈天宗") != -1) result = replaceWord(result, "沈天宗", "玄天宗");
    if (result.indexOf("沈公子") != -1) result = replaceWord(result, "沈公子", "玄公子");
    if (result.indexOf("石燕") != -1) result = replaceWord(result, "石燕", "燕南天");
    if (result.indexOf("浩轩") != -1) result = replaceWord(result, "浩轩", "天宗");
    if (result.indexOf("皓轩") != -1) result = replaceWord(result, "皓轩", "天宗");
    if (result.indexOf("石长老") != -1) result = replaceWord(result, "石长老", "燕南天");
    if (result.indexOf("绮芙") != -1) result = replaceWord(result, "绮芙", "卿漪");
    if (result.indexOf("王生") != -1) result = replaceWord(result, "王生", "王安旭");
    return result;
  }

  /**
   * Replaces the first occurrence, then recurses while the word still appears, so every occurrence
   * gets replaced. The word must occur in text, or indexOf returns -1 and substring throws.
   */
  private String replaceWord(String text, String word, String replacement) {
    String prefix = text.substring(0, text.indexOf(word));
    String suffix = text.substring(text.indexOf(word) + word.length(), text.length());
    String result = new StringBuffer().append(prefix).append(replacement).append(suffix).toString();
    if (result.indexOf(word) != -1) result = replaceWord(result, word, replacement);
    return result;
  }
}
