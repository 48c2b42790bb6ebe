package unnamed;

/**
 * Element factory that wraps every key in a StringElement.
 */
public final class TextElementFactory implements ElementFactory {

    @Override
    public final TextElement createElement(String key) {
	return new StringElement(key);
    }
}
