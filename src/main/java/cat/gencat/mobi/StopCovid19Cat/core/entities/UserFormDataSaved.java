package cat.gencat.mobi.StopCovid19Cat.core.entities;

/**
 * Clase que contiene los datos asociados a un usuario necesarios poder rellenar el formulario
 *
 */
public class UserFormDataSaved implements Cloneable {
    /**
     * Strings start empty rather than null, though the setters accept null; getters return an
     * empty string until set.
     */
    protected String mainPhone = "";
    /**
     * Starts at -1, not 0; getAge returns -1 until setAge is called.
     */
    protected int age = -1;
    protected int genre = 0;
    protected String nameSurname = "";
    protected String address = "";
    protected String alternativePhone= "";
    /**
     * Starts at -1 until setDocumentType is called.
     */
    protected int documentType = -1;


    /**
     * A shallow copy is enough, as every field is a primitive or an immutable String.
     * CloneNotSupportedException cannot occur because the class implements Cloneable; callers must
     * cast the Object result.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Dirección del usuario
     * @return Dirección del usuario
     */
    public String getAddress() {
        return address;
    }

    /**
     * Edad del usuario
     * @return Edad del usuario
     */
    public int getAge() {
        return age;
    }

    /**
     * Si tiene, teléfono de contacto alternativo
     * @return Teléfono de contacto, si tiene alguno alternativo
     */
    public String getAlternativePhone() {
        // Empty string when there is no alternative phone, unless null was set.
        return alternativePhone;
    }

    /**
     * Tipo de documento de identificación.
     * @return Tipo de documento
     */
    public int getDocumentType() {
        return documentType;
    }

    /**
     * Género del usuario.
     * @return Género del usuario
     */
    public int getGenre() {
        return genre;
    }

    /**
     * Teléfono de contacto principal
     * @return Teléfono de contacto
     */
    public String getMainPhone() {
        return mainPhone;
    }

    /**
     * Si el usuario lo ha indicado, devuelve su nombre y apellidos
     * @return Nombre y apellidos de la persona usuaria
     */
    public String getNameSurname() {
        // Empty string when no name was given, unless null was set.
        return nameSurname;
    }


    /**
     * Dirección del usuario
     * @param address Dirección del usuario
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Edad del usuario
     * @param age Edad del usuario
     */
    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Teléfono de contacto alternativo
     * @param alternativePhone Teléfono de contacto, si tiene alguno alternativo
     */
    public void setAlternativePhone(String alternativePhone) {
        this.alternativePhone = alternativePhone;
    }

    /**
     * Tipo de documento de identificación.
     *
     * @param documentType Tipo de documento
     */
    public void setDocumentType(int documentType) {
        this.documentType = documentType;
    }

    /**
     * Género del usuario.
     *
     * @param genre Género del usuario
     */
    public void setGenre(int genre) {
        this.genre = genre;
    }

    /**
     * Teléfono de contacto principal
     * @param mainPhone Teléfono de contacto
     */
    public void setMainPhone(String mainPhone) {
        this.mainPhone = mainPhone;
    }

    /**
     * Nombre y apellidos
     * @param nameSurname Nombre y apellidos
     */
    public void setNameSurname(String nameSurname) {
        this.nameSurname = nameSurname;
    }
}
