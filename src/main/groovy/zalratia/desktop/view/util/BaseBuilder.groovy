/*
 * Base for builders, giving subclasses an injected I18n for localized text.
 */
package zalratia.desktop.view.util

import zalratia.desktop.util.I18n

import javax.inject.Inject

class BaseBuilder {

    @Inject
    I18n i18n
}
