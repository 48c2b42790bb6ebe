package unnamed;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

/**
 * File handle resolver that wraps every key in a FileHandle.
 */
public final class TextElementFactory implements FileHandleResolver {

    @Override
    public final FileHandle resolve(String key) {
	return new FileHandle(key);
    }
}
