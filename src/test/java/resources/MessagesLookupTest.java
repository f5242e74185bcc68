package resources;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dorritix.utils.LocaleUtils;

/**
 * How a label is looked up through LocaleUtils with the registry as its handler (as WebDev
 * installs it): the bundle of the current language first, then the unsuffixed bundle, then the key.
 */
public class MessagesLookupTest {

	private static final String BUNDLE = "Resources/BaseTest/LocaleInfo";

	private Locale saved;

	@Before
	public void installRegistry() {
		saved = Locale.getDefault();
		// Fixed to English so the first lookup gives "Hello" on any machine; the old default is
		// restored after each test.
		Locale.setDefault(Locale.ENGLISH);
		LocaleUtils.messagesProvider = new Messages();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(saved);
	}

	@Test
	public void languageSwitchPicksTheLanguageBundleAndFallsBack() {
		assertEquals("Hello", LocaleUtils.getString(BUNDLE, "Greeting"));

		LocaleUtils.setLanguage("de");
		assertEquals("Hallo", LocaleUtils.getString(BUNDLE, "Greeting"));
		// OnlyBase has no entry in the de bundle, so the unsuffixed bundle answers.
		assertEquals("Base text", LocaleUtils.getString(BUNDLE, "OnlyBase"));
		assertEquals("_de", Messages.getLocaleSuffix());

		LocaleUtils.setLanguage("en");
		assertEquals("Hello", LocaleUtils.getLocalizedString(BUNDLE, "Greeting"));
		// English has the empty suffix, so its lookups use the unsuffixed bundle.
		assertEquals("", Messages.getLocaleSuffix());
	}

	@Test
	public void missingKeyOrBundleGivesTheKey() {
		assertEquals("NoSuchKey", LocaleUtils.getString(BUNDLE, "NoSuchKey"));
		assertEquals("Greeting", LocaleUtils.getString("Resources/NoSuchBundle/LocaleInfo", "Greeting"));
	}
}
