package com.belrilia.whatsounds;

/**
 * A sound category. Its id is also its label and the name the server knows it by.
 */
public class Categoria {

    private String idCategoria;

    public Categoria(String idCategoria) {
        this.idCategoria = idCategoria;
    }

    public String getIdCategoria() {
        return idCategoria;
    }
}
