package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.StringBuilder;

import java.util.LinkedList;

/**
 * Timed text overlay. Each message expires after a time based on its length, and the actor hides
 * once the list is empty.
 */
public final class MessageLog extends Actor {

    final class Message {
        String text;
        float timeLeft;

        public Message(String txt) {
            this.text = txt;
            // 0.1 s per character: a 20-character message lasts 2.0 s.
            this.timeLeft = this.text.length() * 0.1f; // in seconds, 0.1 per character
        }
    }

    private LinkedList<Message> messages = new LinkedList<>();
    private final GlyphLayout glyphLayout = new GlyphLayout();
    private final StringBuilder textBuilder = new StringBuilder();
    /**
     * Guards list edits made by addMessage, clear and the removals in act.
     */
    private final Object lock = new Object();
    private BitmapFontCache fontCache;
    private final int wrapWidth;


    public MessageLog(BitmapFont font) {
        this.fontCache = font.newFontCache();
        this.wrapWidth = GameConfig.menuRight ? 8 : 16;

        this.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                MessageLog.this.setVisible(true);
            }
        });
    }

    @Override
    public final void act(float delta) {

        int index = 0;
        boolean alive;
        while (index < messages.size()) {
            alive = true;
            Message curMessage = messages.get(index);
            // A message is removed on the first frame after its time has gone below zero.
            if (curMessage.timeLeft < 0f) {
                alive = false;
            } else {
                curMessage.timeLeft -= delta;
            }
            // delete message, if it has had its time
            if (!alive) {
                synchronized (lock) {
                    messages.remove(index--);
                    rebuildText();
                }
            }
            // hide after all message is gone
            if (messages.size() == 0) {
                this.setVisible(false);
            }//end if
            index++;
        }//end while
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        if (messages.size() > 0) {
            fontCache.draw(batch);
        }
    }

    // addMessage - adds a message, or resets the display time of a repeated one
    public final void addMessage(String text, boolean lastMessage) {
        this.setVisible(true);
        synchronized (lock) {
            // peekLast returns the tail of the list, the newest message. If it matches and lastMessage
            // is set, its timer is reset instead of adding a duplicate.
            if (!messages.isEmpty() && messages.peekLast().text.equals(text) && lastMessage) {
                Message lastM = messages.peekLast();
                lastM.timeLeft = lastM.text.length() * 0.1f;
            } else {
                messages.add(new Message(text));
            }
            // rebuild glyphs
            rebuildText();
        }
    }

    private void rebuildText() {
        // construct a single string from the message stack
        textBuilder.setLength(0);
        for (int n = 0; n < messages.size(); n++) {
            textBuilder.append(messages.get(n).text);
            textBuilder.append("\n\n");
        }
        // layout the text
        glyphLayout.setText(fontCache.getFont(), textBuilder, Color.YELLOW, this.getWidth(), wrapWidth, true);
        fontCache.setText(glyphLayout, this.getX(), this.getY() + glyphLayout.height);
    }

    @Override
    public final void clear() {
        synchronized (lock) {
            messages.clear();
        }
    }
}
