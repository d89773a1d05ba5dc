/*
 * Draws the trophy screens from static state shared by every call: a scrolling list of 25 entries,
 * a detail page and a summary footer. scrollUp and scrollDown change selectedIndex, and paintList
 * eases the drawn list position listY towards listTargetY, which it recomputes from the selection.
 * paint picks the screen from GameCanvas.state and reads trophy names, flags and points from
 * GameCanvas arrays indexed 0 to 24.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HudRenderer
{
  
  private static final int[] highlightColors = new int[] {9517321, 10306061, 9845005};
  public static int selectedIndex = 0;
  private static int listX = 15;
  private static int listTargetX = 15;
  private static int listY = 30;
  private static int listTargetY = 30;
  private static int cursorX = 0;
  private static int cursorY = 0;
  public static StringBuffer textBuffer = new StringBuffer();
  
  /**
   * All fields are static. The constructor snaps the drawn list position to its target, so the
   * list starts without easing.
   */
  public HudRenderer(GameCanvas canvas)
  {
    listX = listTargetX;
    listY = listTargetY;
  }
  
  public static void scrollUp()
  {
    // paintList overwrites this change of 30 by deriving the target from selectedIndex.
    listTargetY += 30;
    selectedIndex = Math.max(0, selectedIndex - 1);
  }
  
  public static void scrollDown()
  {
    listTargetY -= 30;
    selectedIndex = Math.min(selectedIndex + 1, 24);
  }
  
  public static void paint(Graphics graphics)
  {
    switch (GameCanvas.state)
    {
    // paintList runs here and again at the end of paintHeader, so the list eases twice per paint
    // in this state.
    case 7: 
      paintList(graphics);
      paintHeader(graphics);
      if (GameCanvas.trophyVisible[selectedIndex]) {
        GameRenderer.fonts[0].drawText(graphics, GameRenderer.texts[27].toCharArray(), 2, 238, Graphics.LEFT | Graphics.BASELINE);
      }
      GameRenderer.fonts[0].drawText(graphics, GameRenderer.texts[6].toCharArray(), 318, 238, Graphics.RIGHT | Graphics.BASELINE);
      break;
    case 9: 
      GameRenderer.fonts[0].drawText(graphics, GameRenderer.texts[8].toCharArray(), 2, 238, Graphics.LEFT | Graphics.BASELINE);
      break;
    case 8: 
      paintDetail(graphics, selectedIndex);
      GameRenderer.fonts[0].drawText(graphics, GameRenderer.texts[6].toCharArray(), 318, 238, Graphics.RIGHT | Graphics.BASELINE);
    }
  }
  
  /**
   * Draws the same framed header as paintHeader, then the selected entry's name, wrapped
   * description, earned icon, points and status text, followed by summary rows for trophies earned
   * out of 25, points out of 5000 and the score total.
   */
  private static void paintDetail(Graphics graphics, int index)
  {
    GameRenderer.drawFrame(graphics, 5, 5, 310, 220);
    
    graphics.setColor(0);
    graphics.setClip(7, 10, 300, GameRenderer.fonts[3].lineHeight + 6);
    graphics.fillRoundRect(11, 11, 298, GameRenderer.fonts[3].lineHeight + 4, 10, 10);
    GameRenderer.fonts[0].drawText(graphics, GameRenderer.texts[56].toCharArray(), 155, 12, Graphics.HCENTER | Graphics.TOP);
    
    cursorX = 160;
    cursorY = 35;
    
    graphics.setClip(0, 0, 320, 240);
    graphics.setColor(16777215);
    graphics.setStrokeStyle(Graphics.DOTTED);
    graphics.drawLine(20, 50, 300, 50);
    graphics.drawLine(20, 85, 300, 85);
    
    GameRenderer.fonts[3].drawText(graphics, GameCanvas.trophyNames[index].toCharArray(), cursorX, cursorY, Graphics.HCENTER | Graphics.TOP);
    
    cursorY += 20;
    GameRenderer.fonts[1].drawWrapped(graphics, GameCanvas.trophyDescriptions[index].toCharArray(), 20, cursorY, 280, 30, Graphics.HCENTER | Graphics.TOP);
    cursorY += 45;
    // Earned entries use sequence 1 of resource 12, and the others use sequence 0.
    if (GameCanvas.trophyEarned[index]) {
      GameRenderer.lqaResources[12].drawFrame(graphics, 1, System.currentTimeMillis(), cursorX, cursorY + 2, true);
    } else {
      GameRenderer.lqaResources[12].drawFrame(graphics, 0, System.currentTimeMillis(), cursorX, cursorY + 2, true);
    }
    cursorY += 15;
    
    textBuffer.setLength(0);
    textBuffer.append(GameCanvas.trophyPoints[index]);
    textBuffer.append(" ");
    textBuffer.append(GameRenderer.texts[30]);
    GameRenderer.fonts[0].drawText(graphics, textBuffer.toString().toCharArray(), cursorX, cursorY, Graphics.HCENTER | Graphics.TOP);
    cursorY += 15;
    
    textBuffer.setLength(0);
    textBuffer.append(GameCanvas.trophyPoints[index]);
    textBuffer.append(" ");
    textBuffer.append(GameRenderer.texts[30]);
    if (GameCanvas.trophyEarned[index])
    {
      textBuffer.setLength(0);
      textBuffer.append(GameRenderer.texts[50]);
      GameRenderer.fonts[0].drawText(graphics, textBuffer.toString().toCharArray(), cursorX, cursorY, Graphics.HCENTER | Graphics.TOP);
    }
    else
    {
      textBuffer.setLength(0);
      textBuffer.append(GameRenderer.texts[51]);
      GameRenderer.fonts[0].drawText(graphics, textBuffer.toString().toCharArray(), cursorX, cursorY, Graphics.HCENTER | Graphics.TOP);
    }
    cursorX = 20;
    cursorY = 130;
    
    graphics.setClip(0, 0, 320, 240);
    graphics.setColor(16777215);
    graphics.setStrokeStyle(Graphics.SOLID);
    graphics.drawLine(20, cursorY + 20, 300, cursorY + 20);
    graphics.drawLine(20, cursorY + 70, 300, cursorY + 70);
    
    cursorY += 30;
    
    textBuffer.setLength(0);
    textBuffer.append(GameCanvas.earnedTrophies);
    textBuffer.append("/");
    textBuffer.append(25);
    GameRenderer.fonts[1].drawText(graphics, GameRenderer.texts[53].toCharArray(), cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
    GameRenderer.fonts[2].drawText(graphics, textBuffer.toString().toCharArray(), 320 - cursorX, cursorY, Graphics.RIGHT | Graphics.TOP);
    
    cursorY += 12;
    
    textBuffer.setLength(0);
    textBuffer.append(GameCanvas.earnedPoints);
    textBuffer.append("/5000");
    GameRenderer.fonts[1].drawText(graphics, GameRenderer.texts[54].toCharArray(), cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
    GameRenderer.fonts[2].drawText(graphics, textBuffer.toString().toCharArray(), 320 - cursorX, cursorY, Graphics.RIGHT | Graphics.TOP);
    
    cursorY += 12;
    
    GameRenderer.fonts[1].drawText(graphics, GameRenderer.texts[55].toCharArray(), cursorX, cursorY, Graphics.LEFT | Graphics.TOP);
    GameRenderer.fonts[2].drawText(graphics, Integer.toString(GameCanvas.scoreTotal).toCharArray(), 320 - cursorX - 16, 
      cursorY, Graphics.RIGHT | Graphics.TOP);
    GameRenderer.lqaResources[4].drawFrame(graphics, 0, System.currentTimeMillis(), 320 - cursorX - 8, cursorY + 5, true);
  }
  
  private static void paintHeader(Graphics graphics)
  {
    GameRenderer.drawFrame(graphics, 5, 5, 310, 220);
    graphics.setColor(0);
    graphics.setClip(7, 10, 300, GameRenderer.fonts[3].lineHeight + 6);
    graphics.fillRoundRect(11, 11, 298, GameRenderer.fonts[3].lineHeight + 4, 10, 10);
    GameRenderer.fonts[0].drawText(graphics, GameRenderer.texts[56].toCharArray(), 155, 12, Graphics.HCENTER | Graphics.TOP);
    
    paintList(graphics);
  }
  
  private static void paintList(Graphics graphics)
  {
    int snapAmount = 0;
    
    // ease the list position towards its target
    int diffY = listTargetY - listY;
    // Moves a third of the gap per call, at least one pixel. From listY 30 with target 0, the
    // steps give 20, 14, 10, 7, 5 and then one pixel at a time.
    if (diffY != 0)
    {
      int step = Math.max(1, Math.abs(diffY / 3));
      if (Math.abs(diffY) < step)
      {
        listY = listTargetY;
      }
      else if (diffY > 0)
      {
        listY += step;
      }
      else if (diffY < 0)
      {
        listY -= step;
      }
    }
    // Both branches set listTargetY to 99 - 32 * selectedIndex, which puts the selected row at y
    // 99; index 3 gives 3. This runs after the easing step, so the new target is followed from the
    // next call.
    if (listTargetY + 32 * selectedIndex < 99)
    {
      snapAmount = 99 - listTargetY - 32 * selectedIndex;
      listTargetY += snapAmount;
    }
    else if (listTargetY + 32 * selectedIndex > 99)
    {
      snapAmount = listTargetY + 32 * selectedIndex - 14 - 85;
      listTargetY -= snapAmount;
    }
    // The top row never starts below y 30, and listY is held at -600 or above; 25 rows of 32
    // pixels make 800.
    if (listY > 30)
    {
      listY = 30;
    }
    if (listY + 800 < 200)
    {
      listY = -600;
    }
    cursorX = listX;
    cursorY = listY;
    // Rows are 32 pixels apart. Each item is drawn only when its y falls within 30..200, and the
    // clip keeps drawing inside the list area.
    for (int i = 0; i < 25; i++)
    {
      graphics.setClip(cursorX, 30, 280, 172);
      if (i == selectedIndex)
      {
        // The highlight cycles through three colors with frameCount.
        graphics.setColor(highlightColors[(GameCanvas.frameCount % 3)]);
        graphics.fillRect(cursorX, cursorY, 280, 21);
      }
      if ((30 <= cursorY + 20) && (cursorY + 20 <= 200))
      {
        graphics.setColor(16777215);
        graphics.setStrokeStyle(Graphics.DOTTED);
        graphics.drawLine(cursorX, cursorY + 22, cursorX + 320 - 40, cursorY + 22);
      }
      if ((30 <= cursorY) && (cursorY <= 200)) {
        if (GameCanvas.trophyVisible[i]) {
          GameRenderer.fonts[2].drawTruncated(graphics, GameCanvas.trophyNames[i].toCharArray(), cursorX + 2, cursorY, Graphics.LEFT | Graphics.TOP, 200);
        } else {
          // Hidden entries show text 57 in place of the name and skip the description.
          GameRenderer.fonts[3].drawTruncated(graphics, GameRenderer.texts[57].toCharArray(), cursorX + 2, cursorY + 2, Graphics.LEFT | Graphics.TOP, 150);
        }
      }
      if ((30 <= cursorY + 5) && (cursorY + 5 <= 200))
      {
        // The icon appears only for earned entries that are not pending, and the selected row uses
        // sequence 1.
        if (GameCanvas.trophyEarned[i] && !GameCanvas.trophyPending[i])
        {
          if (i == selectedIndex) {
            GameRenderer.lqaResources[12].drawFrame(graphics, 1, System.currentTimeMillis(), cursorX + 280 - 40, cursorY + 11, true);
          } else {
            GameRenderer.lqaResources[12].drawFrame(graphics, 0, System.currentTimeMillis(), cursorX + 280 - 40, cursorY + 11, true);
          }
        }
        GameRenderer.fonts[1].drawText(graphics, Integer.toString(GameCanvas.trophyPoints[i]).toCharArray(), cursorX + 280 - 2, cursorY + 5, Graphics.RIGHT | Graphics.TOP);
      }
      if ((30 <= cursorY + 5) && (cursorY + 5 <= 200) && 
        GameCanvas.trophyVisible[i]) {
        GameRenderer.fonts[1].drawTruncated(graphics, GameCanvas.trophyDescriptions[i].toCharArray(), cursorX + 2, cursorY + 10, Graphics.LEFT | Graphics.TOP, 200);
      }
      cursorY += 32;
    }
    graphics.setColor(11297560);
    graphics.setStrokeStyle(Graphics.SOLID);
    graphics.setClip(300, 32, 5, 172);
    graphics.drawRect(300, 32, 4, 170);
    
    // The thumb offset maps the selected row's place in the 800-pixel list onto the 170-pixel
    // track: index 12 gives 170 * 384 / 800 = 81. The cap of 134 keeps the 36-pixel thumb inside
    // the track and applies from index 20, where the formula gives 136.
    int i = Math.min(134, 170 * (32 * selectedIndex) / 800);
    graphics.fillRect(301, 32 + i, 3, 36);
  }
}
