package com.belrilia.whatsounds;

/**
 * A sound as the server lists it. ruta is its path on the server, "folder/file.mp3".
 */
public class Sonido {

    private String idSonido;
    private String nombre;
    private String etiquetas;
    private String ruta;

    public Sonido(String idSonido, String nombre, String etiquetas, String ruta) {
        this.idSonido = idSonido;
        this.nombre = nombre;
        this.etiquetas = etiquetas;
        this.ruta = ruta;
    }

    public String getIdSonido() {
        return idSonido;
    }

    public String getNombre() {
        return nombre;
    }

    public String getEtiquetas() {
        return etiquetas;
    }

    public String getRuta() {
        return ruta;
    }
}
