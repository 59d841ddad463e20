#version 150
// Speed's air distortion streak: the scene copy behind the quad, rippled and whitened.
// params (the vertex colour): red fixed, green the ripple phase, blue the whiteness, alpha the strength.

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

uniform sampler2D SceneSampler;

in vec2 texCoord;
in vec4 params;

out vec4 fragColor;

void main() {
    vec2 size = vec2(textureSize(SceneSampler, 0));
    float phase = params.g * 6.2831853;
    float ripple = sin(texCoord.y * 14.0 - phase * 2.0) * sin(texCoord.x * 3.1415927 + phase);
    vec2 offset = vec2(ripple, 0.5 * ripple) * 6.0 * params.a / size;
    vec3 scene = texture(SceneSampler, gl_FragCoord.xy / size + offset).rgb;
    vec3 color = mix(scene, vec3(1.0), params.b * 0.5);
    // fade across the streak's width, at its head and along to its tail
    float edge = sin(texCoord.x * 3.1415927) * smoothstep(0.0, 0.08, texCoord.y);
    edge *= 1.0 - smoothstep(0.55, 1.0, texCoord.y);
    float alpha = params.a * ColorModulator.a * edge;
    if (alpha < 0.004) {
        discard;
    }
    fragColor = vec4(color, alpha);
}
