/*
 * Implements the import tag under any of four prefixed names; the tag registers a library file
 * with an optional namespace and prefix. The constructor checks the element's attributes and keeps
 * lib, ns and prefix as expressions. execute() evaluates them at run time, searches several
 * locations for a relative library path and passes the result to the library registry.
 */
package LansaRen;

import java.util.Enumeration;

class LibraryTagHandler implements XmlNode {
  /**
   * These are the accepted tag names; the constructor resolves the element against them to get the
   * name used in error messages.
   */
  static final NamespacePrefixes IMPORT_TAG =
          new NamespacePrefixes("import", "rsb:import", "api:import",
                  "arc:import");
  private String tagName = null;

  private XmlExpression libraryExpr;

  protected XmlElement context;

  private XmlExpression nsExpr;

  private XmlExpression prefixExpr;

  private String baseDir = null;

  public LibraryTagHandler(XmlElement context)
          throws XmlParseException {
    this.context = context;
    this.tagName = IMPORT_TAG.resolveName(context);
    this.baseDir = this.context.script.baseDir;
    Validation.validate(context.getDocument());

    Enumeration attribs = this.context.attributes.elements();
    while (attribs.hasMoreElements()) {
      XmlAttribute attr = (XmlAttribute)attribs.nextElement();
      String attrName = attr.getName();
      String value = attr.getValue();

      // Attribute names match case-insensitively, and any attribute other than lib, prefix or ns
      // aborts parsing.
      if (!(attrName.equalsIgnoreCase("lib"))) {
        if (attrName.equalsIgnoreCase("prefix"))
          this.prefixExpr = new XmlExpression(value, this.context);
        else
          if (attrName.equalsIgnoreCase("ns")) {
            this.nsExpr = new XmlExpression(value, this.context);
          } else {
            throw new XmlParseException(getName(), "Unknown attribute " +
                    attrName + ".", this.context);
          }

      }
      else {
        this.libraryExpr = new XmlExpression(value, this.context);
      }
    }
    if (this.libraryExpr == null) {
      throw new XmlParseException(getName(), "Attribute 'lib' must be specified for " + getName() + ".", this.context);
    }
    // prefix without ns is rejected, while ns alone is allowed.
    if ((this.prefixExpr != null) && (this.nsExpr == null))
      throw new XmlParseException(getName(), "Attribute 'ns' must be specified with the 'prefix' attribute in " + getName() + ".", this.context);
  }

  @Override
  public void execute(EvalContext evalContext)
          throws ApiException {
    String libPath = this.libraryExpr.evaluate(evalContext);
    // a relative path is tried against the loader directory, the home path, the base directory and a lookup
    resolve: {
      // Absolute paths are registered as evaluated. For a relative path, the first candidate that
      // exists wins, each tried as given and then with .jar appended. For example, lib "tools"
      // checks the loader directory for tools and tools.jar, then the home path if the name has
      // '~', then baseDir, then lookups of tools and tools.jar.
      if (!(StringUtils.isAbsolute(libPath))) {
        String relPath = StringUtils.resolvePath(evalContext.loader.baseDirectory, libPath);

        if (StringUtils.fileExists(relPath)) {
          libPath = relPath;
        }
        else {
          if (StringUtils.fileExists(relPath + ".jar")) {
            libPath = relPath + ".jar";
          }
          else {
            // The home-path candidates are tried only for paths that contain '~'.
            if (libPath.indexOf('~') != -1) {
              String homePath = ColumnLookup.resolveHomePath(evalContext, libPath);
              if (StringUtils.fileExists(homePath)) {
                libPath = homePath;
                // Breaking out of the labelled block skips the remaining candidates once a
                // home-path file exists.
                break resolve;
              }

              if (StringUtils.fileExists(homePath + ".jar")) {
                libPath = homePath + ".jar";
                break resolve;
              }
            }

            String relBasePath = StringUtils.resolvePath(
                    this.baseDir, libPath);
            if (StringUtils.fileExists(relBasePath)) {
              libPath = relBasePath;
            }
            else {
              String lookupPath;
              if (StringUtils.fileExists(relBasePath + ".jar")) {
                libPath = relBasePath + ".jar";
              }
              else {
                lookupPath = ColumnLookup.lookup(evalContext,
                        libPath).path;
                if (StringUtils.fileExists(lookupPath))
                  libPath = lookupPath;
                else {
                  lookupPath = ColumnLookup.lookup(evalContext,
                          libPath + ".jar").path;

                  // If no candidate exists, the path stays as it was evaluated.
                  if (StringUtils.fileExists(lookupPath))
                    libPath = lookupPath;
                }
              }
            }
          }
        }
      }
    }
    // Absent ns or prefix attributes are passed as null.
    evalContext.getLibraryRegistry().registerLibrary(
            libPath,
            (this.nsExpr != null) ? this.nsExpr.evaluate(evalContext) : null,
            (this.prefixExpr != null) ? this.prefixExpr.evaluate(evalContext) : null);
  }

  public String getName() {
    return this.tagName;
  }
}
