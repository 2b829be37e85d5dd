package app.loader;

/**
 * Layout parameters of a pager page. PagerContainer needs none beyond its own; TokenHolder takes
 * them for its pages.
 */
final class PagerParams {
}
